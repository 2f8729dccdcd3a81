// Stand-in for Google Play Services Maps (com.google.android.gms.maps): the map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
