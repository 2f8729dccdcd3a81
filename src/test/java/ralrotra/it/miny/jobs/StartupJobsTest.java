package ralrotra.it.miny.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import ralrotra.common.data.JSON;
import ralrotra.it.miny.AppData;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MinyLoginHelper;
import ralrotra.it.miny.pojos.LoginRequest;
import ralrotra.it.miny.start.Host;
import ralrotra.stubs.server.MiNyStubServer;

/**
 * Job 1 (start-up: permissions, drawer, Home, offline retry, auto-login) and job 2 (Home), run through the start
 * as a new user runs the app; also issue 6's check that the launcher intent brings up DrawerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

	private static final String TAG = "StartupJobsTest";
	private static final int PORT = 8089;
	private static final String OFFLINE = "No connection to the server";

	private MiNyStubServer server;

	@Before
	public void newProcess() {
		AppData.clear(); // Robolectric keeps the app's static fields: no user left from an earlier test
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	@Test
	public void firstLaunchAsksThePermissionsThenOpensHomeAndALaterLaunchDoesNotAsk() {
		server = MiNyStubServer.start(PORT);
		Host host = Host.start();
		String screen = host.screen();
		assertTrue(screen, screen.startsWith("== DrawerActivity > PermissionsActivity > (outside) =="));
		assertTrue(screen, screen.contains("android.permission.ACCESS_FINE_LOCATION"));
		host.grant();
		assertTrue(host.screen(), host.screen().contains("wants to turn on Bluetooth"));
		host.bluetooth(true);
		assertHome(host);
		host.tap("btn_menu");
		assertInOrder(host.screen(), "primary_menu_list list (8 rows)", "\"Women\"", "\"Men\"", "\"Home\"", "\"Gift ideas\"",
				"\"Promotions\"", "\"Find a store\"", "\"Professionals\"", "\"Customer service\"");
		host.back(); // closes the drawer
		host.back(); // leaves Home: the app closes
		assertNull(host.activity());

		host = Host.launch();
		assertHome(host);
		assertFalse(host.screen(), host.screen().contains("PermissionsActivity"));
	}

	@Test
	public void offlineStartShowsTheErrorAndItsRetryLoadsOnceTheServerIsUp() {
		Host host = Host.launch(); // no server runs
		host.deny();
		String screen = host.screen();
		assertTrue(screen, screen.startsWith("== DrawerActivity =="));
		assertInOrder(screen, "error_msg", "txt \"" + OFFLINE + "\"", "btn button \"Retry\"");
		assertFalse(screen, screen.contains("home_categories_list"));
		host.tap("Retry");
		assertTrue(host.screen(), host.screen().contains(OFFLINE));

		server = MiNyStubServer.start(PORT);
		host.tap("Retry");
		assertHome(host);
		assertFalse(host.screen(), host.screen().contains(OFFLINE));
		host.tap("btn_menu");
		assertTrue(host.screen(), host.screen().contains("primary_menu_list list (8 rows)"));
	}

	@Test
	public void aStoredLoginLogsInAgainByItselfAndAStaleOneIsReported() throws IOException {
		server = MiNyStubServer.start(PORT);
		storeLogin("mario.rossi@example.com", "wrong-password");
		Host host = Host.start();
		host.deny();
		assertTrue(host.screen(), host.screen().contains("[toast] \"Automatic login failed, please log in again\""));
		host.tap("btn_user");
		assertTrue(host.screen(), host.screen().contains("\"Welcome!\""));
		host.back();
		host.back();
		assertNull(host.activity());

		storeLogin("mario.rossi@example.com", "miny1234");
		host = Host.launch();
		assertFalse(host.screen(), host.screen().contains("Automatic login failed"));
		host.tap("btn_user");
		assertTrue(host.screen(), host.screen().contains("\"Welcome Mario!\""));
		// and hands the user's data on to NearIt under the user's profile
		assertTrue(server.snapshot().path("nearit_user_data").has("np-mario-0001"));
	}

	@Test
	public void homeShowsCategoriesNewsTopSellersInstagramAndTheCouponCount() throws IOException {
		server = MiNyStubServer.start(PORT);
		storeLogin("mario.rossi@example.com", "miny1234");
		Host host = Host.start();
		host.deny();
		String screen = host.screen();
		assertInOrder(screen, "home_header_coupons_number", "news_gallery", "\"News\"", "view_pager", "img image button",
				"\"Top sellers of the week\"", "txt_title \"Red summer dress\"", "txt_price \"47.92 €\"",
				"txt_price_discount \"59.90 €\"", "\"Categories\"", "\"Women\"", "\"Men\"", "\"Home\"", "\"Gift ideas\"",
				"\"Instagram\"");
		assertEquals(3, ((ViewPager) host.activity().findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals(4, ((ViewPager) host.activity().findViewById(R.id.instagram_view_pager)).getAdapter().getCount());
		host.swipe("week_top_selling_view_pager", "", "left");
		assertTrue(host.screen(), host.screen().contains("txt_title \"Blue linen dress\""));

		// the coupons of the user logged in by the start: Home counts them when it comes back
		host.tap("btn_user");
		host.back();
		assertTrue(host.screen(), host.screen().contains("home_header_coupons_number \"3\""));
	}

	private static void assertHome(Host host) {
		String screen = host.screen();
		assertTrue(screen, screen.startsWith("== DrawerActivity =="));
		assertInOrder(screen, "content_frame", "home_categories_list", "\"Top sellers of the week\"", "\"Women\"");
	}

	/** The texts appear in the screen in that order. */
	private static void assertInOrder(String screen, String... texts) {
		int at = 0;
		for (String text : texts) {
			int found = screen.indexOf(text, at);
			assertTrue("\"" + text + "\" (in order) in:\n" + screen, found >= 0);
			at = found + text.length();
		}
	}

	/** The login that an earlier session kept (MinyLoginHelper's store). */
	private static void storeLogin(String email, String password) throws IOException {
		MinyLoginHelper.getLoginHelperMemory(RuntimeEnvironment.getApplication()).edit()
				.putString("request_string", JSON.encode(new LoginRequest(email, password))).commit();
	}
}
