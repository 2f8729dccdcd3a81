// Stand-in for Fabric (io.fabric.sdk.android): plain, logs the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
	private static final String TAG = "Fabric";
	private static Fabric singleton;

	private Fabric() {
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i(TAG, "with " + kit.getClass().getName());
		}
		if (singleton == null) {
			singleton = new Fabric();
		}
		return singleton;
	}
}
