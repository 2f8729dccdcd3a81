package ralrotra.it.miny.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import ralrotra.it.miny.R;
import ralrotra.it.miny.start.Host;

/**
 * Job 1 (start-up: permissions, drawer, Home, offline retry, auto-login) and job 2 (Home), run through the start
 * as a new user runs the app; also issue 6's check that the launcher intent brings up DrawerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest extends JobsBase {

	private static final String TAG = "StartupJobsTest";

	/** Each test starts the app itself: with or without the server, and a login kept or not. */
	@Before
	@Override
	public void setUp() {
		newProcess();
	}

	@Test
	public void firstLaunchAsksThePermissionsThenOpensHomeAndALaterLaunchDoesNotAsk() {
		// A server runs before the start, so the app comes up online.
		server = startServer();
		Host host = Host.start();
		String screen = host.screen();
		// A fresh device: the permission screen comes up over the drawer, with its system dialog
		// outside the app on top.
		assertTrue(screen, screen.startsWith("== DrawerActivity > PermissionsActivity > (outside) =="));
		assertTrue(screen, screen.contains("android.permission.ACCESS_FINE_LOCATION"));
		// Granting leads on to the Bluetooth request, which the host shows as a system dialog.
		host.grant();
		assertTrue(host.screen(), host.screen().contains("wants to turn on Bluetooth"));
		host.bluetooth(true);
		assertHome(host);
		host.tap("btn_menu");
		assertInOrder(host.screen(), "primary_menu_list list (8 rows)", "\"Women\"", "\"Men\"", "\"Home\"", "\"Gift ideas\"",
				"\"Promotions\"", "\"Find a store\"", "\"Professionals\"", "\"Customer service\"");
		host.back(); // closes the drawer
		host.back(); // leaves Home: the app closes
		// Back out of Home empties the task: no activity of the app is left.
		assertNull(host.activity());

		// A later launch in the same test: the permission granted above stays with the
		// application, so nothing is asked.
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
		// A retry while still offline keeps the error.
		host.tap("Retry");
		assertTrue(host.screen(), host.screen().contains(OFFLINE));

		server = startServer();
		// Only once a server runs does the same retry load Home, and the drawer with it.
		host.tap("Retry");
		assertHome(host);
		assertFalse(host.screen(), host.screen().contains(OFFLINE));
		host.tap("btn_menu");
		assertTrue(host.screen(), host.screen().contains("primary_menu_list list (8 rows)"));
	}

	@Test
	public void aStoredLoginLogsInAgainByItselfAndAStaleOneIsReported() throws IOException {
		server = startServer();
		// A stale login first: the start reports that the automatic login failed.
		storeLogin(MARIO, "wrong-password");
		Host host = Host.start();
		host.deny();
		assertTrue(host.screen(), host.screen().contains("[toast] \"Automatic login failed, please log in again\""));
		host.tap("btn_user");
		assertTrue(host.screen(), host.screen().contains("\"Welcome!\""));
		host.back();
		host.back();
		assertNull(host.activity());

		// The right password for the second launch, in the same test.
		storeLogin(MARIO, "miny1234");
		host = Host.launch();
		assertFalse(host.screen(), host.screen().contains("Automatic login failed"));
		host.tap("btn_user");
		assertTrue(host.screen(), host.screen().contains("\"Welcome Mario!\""));
		// and hands the user's data on to NearIt under the user's profile
		assertTrue(server.snapshot().path("nearit_user_data").has("np-mario-0001"));
	}

	@Test
	public void homeShowsCategoriesNewsTopSellersInstagramAndTheCouponCount() throws IOException {
		server = startServer();
		storeLogin(MARIO, "miny1234");
		Host host = Host.start();
		host.deny();
		String screen = host.screen();
		assertInOrder(screen, "home_header_coupons_number", "news_gallery", "\"News\"", "view_pager", "img image button",
				"\"Top sellers of the week\"", "txt_title \"Red summer dress\"", "txt_price \"47.92 €\"",
				"txt_price_discount \"59.90 €\"", "\"Categories\"", "\"Women\"", "\"Men\"", "\"Home\"", "\"Gift ideas\"",
				"\"Instagram\"");
		// A pager lays out only the pages near the current one, so its page count comes from its
		// adapter, not the screen text.
		assertEquals(3, ((ViewPager) host.activity().findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals(4, ((ViewPager) host.activity().findViewById(R.id.instagram_view_pager)).getAdapter().getCount());
		// A pager is swiped across itself: the row is unused and left empty.
		host.swipe("week_top_selling_view_pager", "", "left");
		assertTrue(host.screen(), host.screen().contains("txt_title \"Blue linen dress\""));

		// the coupons of the user logged in by the start: Home counts them when it comes back
		host.tap("btn_user");
		host.back();
		assertTrue(host.screen(), host.screen().contains("home_header_coupons_number \"3\""));
	}

	@Test
	public void aCategoryOpenedFromHomeBeforeTheDrawerWasBuiltOpensItsLevel() {
		Host host = Host.launch(); // no server runs: the drawer is not built
		host.deny();
		// The server comes up only after the start, so the drawer stays unbuilt while Home's
		// categories are tapped.
		server = startServer();
		host.tap("home_logo");
		host.tap("Women");
		assertInOrder(host.screen(), "fragment_category_parent_category_name \"Women\"", "\"Women's clothing\"");
	}

	/**
	 * Home: the drawer activity, its content frame showing the categories and the week's top
	 * sellers.
	 */
	private static void assertHome(Host host) {
		String screen = host.screen();
		assertTrue(screen, screen.startsWith("== DrawerActivity =="));
		assertInOrder(screen, "content_frame", "home_categories_list", "\"Top sellers of the week\"", "\"Women\"");
	}
}
