/*
 * Checks that ConnectionDetector reports connectivity only when it changes, and that it stops
 * reporting after destroy. The network helper sets the mobile and Wi-Fi states on Robolectric's
 * shadow ConnectivityManager, sends the connectivity broadcast and drains the main looper, so any
 * receiver has run before the next step. Events are collected as text in one shared builder, so
 * the whole sequence is checked with a single comparison.
 */
package ralrotra.common.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectorTest extends LibraryTest {

	/**
	 * Each callback appends a word and a space, so two events read "down up ".
	 */
	private final StringBuilder events = new StringBuilder();

	/** Every network of the device up or down, then the system's broadcast. */
	private void network(Context context, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// The shadow state alone informs no one; the broadcast delivers it, and idling the main
		// looper runs the receivers before the helper returns.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportsOnlyChangesOfConnectivity() {
		Context context = RuntimeEnvironment.getApplication();
		// The network is already up before monitoring starts, so the next up call repeats the
		// current state and is expected to give no event.
		network(context, true);
		ConnectionDetector detector = new ConnectionDetector(context);
		detector.monitor(new OnConnectionEventsListener() {
			@Override
			public void onConnected() {
				events.append("up ");
			}

			@Override
			public void onDisconnected() {
				events.append("down ");
			}
		});
		network(context, true);
		network(context, false);
		network(context, false);
		network(context, true);
		// Of the four steps up, down, down, up, only the two changes count; the repeated up and
		// the repeated down add nothing.
		assertEquals("down up ", events.toString());

		detector.destroy();
		// After destroy, a change to down is no longer reported, so the text stays the same.
		network(context, false);
		assertEquals("down up ", events.toString());
	}
}
