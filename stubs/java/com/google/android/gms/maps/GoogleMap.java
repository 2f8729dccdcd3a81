// Stand-in for Google Play Services Maps (com.google.android.gms.maps): the map of a MapView, which renders its markers as rows.
package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	private static final String TAG = "GoogleMap";

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	InfoWindowAdapter infoWindowAdapter;
	OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * This only logs; the library turns on the my-location layer and throws a SecurityException
	 * when no location permission is granted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		Log.d(TAG, "setMyLocationEnabled " + enabled);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mapView.addMarkerRow(marker);
		return marker;
	}

	/** Removes every marker, with its info window. */
	public void clear() {
		mapView.clearMarkerRows();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void animateCamera(CameraUpdate update) {
		Log.d(TAG, "animateCamera " + update);
		mapView.frame(update.bounds);
	}
}
