/*
 * Checks MyLocation's choice of provider and its callbacks, with the test itself as the listener.
 * setUp grants both location permissions and keeps the shadow LocationManager. locate enables or
 * disables each provider, asks for a location and drains the main looper, and fix feeds in a
 * simulated location. The callbacks store the location, the provider and the error in fields that
 * each test then checks.
 */
package ralrotra.common.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest extends LibraryTest implements MyLocation.MyLocationListener {

	private Application context;
	private ShadowLocationManager locations;
	/**
	 * Filled by the listener callbacks; got stays null unless a location is reported.
	 */
	private Location got;
	private String provider, error;

	@Override
	public void OnGotLocation(Location location, String p) {
		got = location;
		provider = p;
	}

	@Override
	public void OnErrorLocation(String e) {
		error = e;
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Both permissions are granted so that only the provider states decide the outcome.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	private void locate(boolean gps, boolean network) {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		new MyLocation(context).getLocation(this);
		// Idling lets work posted to the main thread, such as a toast or an error callback, run
		// before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fix(String provider, double lat) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		// Longitude is fixed and only latitude varies between tests, so each test can tell which
		// fix arrived.
		l.setLongitude(9.19);
		locations.simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportsTheGpsFix() {
		locate(true, true);
		fix(LocationManager.GPS_PROVIDER, 45.46);
		assertEquals(LocationManager.GPS_PROVIDER, provider);
		assertEquals(45.46, got.getLatitude(), 1e-9);
		assertEquals(9.19, got.getLongitude(), 1e-9);
	}

	@Test
	public void disabledGpsFallsBackToTheNetwork() {
		locate(false, true);
		// With GPS off and network on, a toast announces the fallback before any fix arrives.
		assertEquals("GPS disabled: using network location", ShadowToast.getTextOfLatestToast());
		fix(LocationManager.NETWORK_PROVIDER, 41.9);
		assertEquals(LocationManager.NETWORK_PROVIDER, provider);
		assertEquals(41.9, got.getLatitude(), 1e-9);
	}

	@Test
	public void noProviderIsAnError() {
		// With no provider enabled, the error callback runs and no location is ever delivered.
		locate(false, false);
		assertEquals("Impossible to get location", error);
		assertEquals(null, got);
	}
}
