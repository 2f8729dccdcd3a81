// Stand-in for Google Play Services Maps (com.google.android.gms.maps): nothing to initialise in the plain renderer.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.Log;

public final class MapsInitializer {
	private static final String TAG = "MapsInitializer";

	private MapsInitializer() {
	}

	/**
	 * Always 0, the success code; the library can return other codes.
	 */
	public static int initialize(Context context) {
		Log.d(TAG, "initialize");
		return 0;
	}
}
