/*
 * Tracks whether any network on the device is connected and reports changes to one listener. The
 * constructor records the current state. monitor registers a receiver for connectivity-change
 * broadcasts, and each broadcast rechecks every network and calls onConnected or onDisconnected
 * only when the result differs from the stored flag. destroy unregisters that receiver, so it
 * needs a prior monitor call.
 */
package ralrotra.common.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ralrotra.common.ui.ULog;

public class ConnectionDetector {

	private boolean connected = false;
	private static final String TAG = "ConnectionDetector";
	private OnConnectionEventsListener listener;
	private IntentFilter filter;
	private Context context;
	private final static String filterName = "android.net.conn.CONNECTIVITY_CHANGE";

	private BroadcastReceiver detector = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ULog.d(TAG, "connection change");
			if (intent.getAction().equalsIgnoreCase(filterName)) {
				// Comparing against the stored flag drops repeated broadcasts, so a second change
				// event while still connected fires nothing.
				if(gotConnection() && !connected){
					connected = true;
					listener.onConnected();
				}else if(!gotConnection() && connected){
					connected = false;
					listener.onDisconnected();
				}
			}
		}
	};

	public ConnectionDetector(Context _context) {
		context = _context;
		connected = gotConnection();
	}

	public boolean gotConnection(){
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
		}
		return result;
	}

	public void monitor(OnConnectionEventsListener listener){
		this.listener = listener;
		filter = new IntentFilter(filterName);
		context.registerReceiver(detector,filter);
	}

	public void destroy(){
		context.unregisterReceiver(detector);
	}
}
