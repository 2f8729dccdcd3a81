// Stand-in for the Android support library's MultiDex (android.support.multidex): the app runs from one class path here, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	/**
	 * Installs the secondary dex files of the application. Every class is already on the class
	 * path here, so there is nothing to add.
	 */
	public static void install(Context context) {
	}
}
