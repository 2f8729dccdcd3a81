// Stand-in for Google Play Services Maps (com.google.android.gms.maps): a plain renderer that lists each marker as a row
// with its title; tapping a row shows the marker's info window below the rows and fires the info-window click. Once
// the camera frames some bounds, only the rows of the markers inside them show, as on a map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
	private static final String TAG = "MapView";

	private final GoogleMap map = new GoogleMap(this);
	private final LinearLayout rows;
	private final FrameLayout infoWindow;
	private LatLngBounds framed;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		infoWindow = new FrameLayout(context);
		column.addView(rows, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		column.addView(infoWindow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ScrollView scroll = new ScrollView(context);
		scroll.addView(column, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * These lifecycle calls only log in this stub; the library's MapView needs them forwarded to
	 * it to manage and draw its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
	}

	void addMarkerRow(final Marker marker) {
		TextView row = new TextView(getContext());
		row.setText(marker.getTitle());
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoWindow(marker);
			}
		});
		row.setTag(marker);
		row.setVisibility(inView(marker) ? VISIBLE : GONE);
		rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	void clearMarkerRows() {
		rows.removeAllViews();
		infoWindow.removeAllViews();
	}

	/** The camera now frames the bounds: the markers outside them leave the screen. */
	void frame(LatLngBounds bounds) {
		framed = bounds;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			row.setVisibility(inView((Marker) row.getTag()) ? VISIBLE : GONE);
		}
	}

	private boolean inView(Marker marker) {
		if (framed == null) {
			return true;
		}
		LatLng p = marker.getPosition();
		return p.latitude >= framed.southwest.latitude && p.latitude <= framed.northeast.latitude
				&& p.longitude >= framed.southwest.longitude && p.longitude <= framed.northeast.longitude;
	}

	private void showInfoWindow(Marker marker) {
		View window = null;
		if (map.infoWindowAdapter != null) {
			window = map.infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = map.infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView title = new TextView(getContext());
			title.setText(marker.getTitle());
			window = title;
		}
		infoWindow.removeAllViews();
		infoWindow.addView(window);
		// Here the click fires as soon as a marker's row is tapped; in the library it fires only
		// when the shown info window itself is tapped.
		if (map.onInfoWindowClickListener != null) {
			map.onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
