// Stand-in for Google Play Services Maps (com.google.android.gms.maps): the map's UI switches, kept and logged.
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings {
	private static final String TAG = "UiSettings";
	private boolean mapToolbarEnabled = true;

	UiSettings() {
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
		Log.d(TAG, "setMapToolbarEnabled " + enabled);
	}
}
