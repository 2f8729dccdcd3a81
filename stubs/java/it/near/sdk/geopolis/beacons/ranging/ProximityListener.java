// Stand-in for the NearIt SDK (it.near.sdk.geopolis.beacons.ranging): receives proximity content in the foreground.
package it.near.sdk.geopolis.beacons.ranging;

import android.os.Parcelable;

import it.near.sdk.trackings.TrackingInfo;

public interface ProximityListener {
	void foregroundEvent(Parcelable content, TrackingInfo trackingInfo);
}
