// Stand-in for Google Play Services Maps (com.google.android.gms.maps): a camera move, kept as the bounds it frames.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}

	@Override
	public String toString() {
		return "CameraUpdate{bounds=" + bounds + ", padding=" + padding + "}";
	}
}
