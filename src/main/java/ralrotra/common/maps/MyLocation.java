/*
 * Gets a single location fix, trying GPS first and falling back to the network provider.
 * getLocation stores the listener and asks for one GPS update while a Timer waits 10 seconds. A
 * fix cancels the timer and goes to the listener. A timeout removes the GPS request and starts a
 * network request on the Handler's thread. If GPS is disabled, a toast is shown and the network
 * request starts at once; when any other provider is disabled, an error is reported instead.
 */
package ralrotra.common.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import ralrotra.common.ui.UToast;

public class MyLocation {

	/**
	 * Set to this in the constructor. The anonymous listeners store the latest fix through it.
	 */
	private MyLocation _this;
	LocationListener GPSListener;
	MyLocationListener listener;
	Location location;
	private Context context;
	private LocationManager lm;
	Handler handler;
	TimerTask NetworkTask;


	public MyLocation(Context context) {
		this.context= context;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The Handler binds to the Looper of the constructing thread, so construction needs a
		// thread that has one. The timeout work is posted back to that thread.
		handler=new Handler();
		_this = this;
	}

	public void getLocation(MyLocationListener listener) {	
		_this.listener=listener;
		getLocation(LocationManager.GPS_PROVIDER);
	}
	
	public void getLocation(String provider) {
		final Timer t=new Timer();

		GPSListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				t.cancel();
				_this.location = location;
				listener.OnGotLocation(location,provider);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {
				if(provider.equals(LocationManager.GPS_PROVIDER)){
					t.cancel();	
					UToast.show(context,"GPS disabled: using network location");
					getNetworkLocation(listener);				
				}else{
					listener.OnErrorLocation("Impossible to get location");
				}
			}
		};

		// fall back to network location if no fix arrives within 10 seconds
		NetworkTask = new TimerTask() {
			public void run() {
				t.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						lm.removeUpdates(GPSListener);
						getNetworkLocation(listener);
					}
				});
			}
		};
		lm.requestSingleUpdate(provider, GPSListener, null);
		t.schedule(NetworkTask, 10000);
	}

	private void runOnUiThread(Runnable run) {
		handler.post(run);
	}

	public void getNetworkLocation(final MyLocationListener listener) {
		LocationListener NetworkListener;
		NetworkListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.OnGotLocation(location,LocationManager.NETWORK_PROVIDER);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {
				listener.OnErrorLocation("Impossible to get location");
			}
		};

		lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, NetworkListener, null);
	}


	public interface MyLocationListener {
		public void OnGotLocation(Location location, String provider);
		public void OnErrorLocation(String error);
	}
}
