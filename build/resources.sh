#!/usr/bin/env bash
# Build step (generate-sources): unzips the aar dependencies' classes onto the classpath, runs aapt over the
# app's, the stand-ins' and the aars' resources (R.java and the resource package), and writes the
# test_config.properties through which Robolectric finds the manifest and the resource package.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
res_args=() packages=android.support.design
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
	# test-only aars (androidx.test) go to the test classpath
	case "$name" in monitor-*|espresso-*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
	[ -f "$dir/classes.jar" ] && (cd "$out" && unzip -qo "$dir/classes.jar")
	if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
	fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
	-S "$root/src/main/res" -S "$root/stubs/res" "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ralrotra.it.miny
PROPS
