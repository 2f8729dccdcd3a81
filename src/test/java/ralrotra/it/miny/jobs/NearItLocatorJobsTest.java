package ralrotra.it.miny.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.BeaconContent;
import ralrotra.it.miny.utils.AnalyticUtils;

/**
 * Issue 12's jobs (NearIt coupons, NearIt pushes with the app in front and in the background, store and pros locators,
 * contact, analytics), each run through the start as a new user runs the app; then the branches they take.
 */
@RunWith(RobolectricTestRunner.class)
public class NearItLocatorJobsTest extends JobsBase {

	private static final String TAG = "NearItLocatorJobsTest";
	private static final String CONTENT = "MiNy: New in store: the spring collection";
	private static final String COUPON = "MiNy: You got a coupon: 10% off today";
	private static final String ASK_LOCATION = "Allow MiNy to use android.permission.ACCESS_FINE_LOCATION?";

	@Test
	public void couponsJob() {
		logIn();
		host.tap("btn_coupons");
		// claimed last first; each with its state today
		assertInOrder(host.screen(), "main_text \"Christmas 20 EUR\"", "status_text \"Not active\"",
				"main_text \"15% off knitwear\"", "secondary_text \"15%\"", "status_text \"Valid\"",
				"main_text \"Free coffee mug\"", "status_text \"Expired\"");
		host.tap("15% off knitwear");
		seen("> CouponDetailsActivity ==", "title \"15% off knitwear\"", "description \"15% off any knitwear item in our stores.\"",
				"from \"Valid from 01-01-2024\"", "to \"Valid until 31-12-2099\"", "serial \"MINY-KNIT-0001\"");
		// the coupon's image from the server (the error image is not a bitmap)
		assertTrue(((ImageView) host.activity().findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void couponsRefreshAfterAFailedLoadAndTheirStates() throws Exception {
		logIn();
		server.stop();
		host.tap("btn_coupons");
		String offline = host.screen();
		// After a failed load the screen shows neither coupons nor the "no coupons" text.
		assertFalse(offline, offline.contains("main_text") || offline.contains("noCouponText")); // no list, and no "no coupons"
		server = startServer();
		// The empty argument targets the list itself; pulling it down loads again from the
		// restarted server.
		host.swipe("coupons_recycler", "", "down"); // pulled to refresh
		assertInOrder(host.screen(), "Christmas 20 EUR", "15% off knitwear", "Free coffee mug");
		host.tap("Free coffee mug");
		seen("status \"Expired\"", "serial \"MINY-MUG-0002\"");
		// An expired coupon shows no validity dates.
		assertFalse(host.screen().contains("Valid from")); // an expired coupon shows no dates
		host.back();
		host.tap("Christmas 20 EUR");
		// A coupon whose validity starts later shows "Not valid yet" with both dates.
		seen("status \"Not valid yet\"", "from \"Valid from 01-12-2098\"", "to \"Valid until 31-12-2098\"");
	}

	@Test
	public void pushesWithTheAppInFrontJob() {
		host.push("content", null);
		seen("txt \"New in store: the spring collection", "btn_close button \"Close\"", "btn_leggi button \"Read\"");
		host.tap("Read");
		// the content page: its text and its gallery of two images
		seen("== DrawerActivity > BeaconContent ==", "contenuto web", "New in store: the spring collection Come and see it in our shops.",
				"gallery_next button \"Next\"");
		host.tap("Next");
		seen("gallery_prev button \"Previous\"");
		assertFalse(host.screen().contains("gallery_next"));
		host.back();
		// Returning from the content page closes the popup.
		assertFalse(host.screen().contains("btn_leggi")); // the popup closed
		host.push("coupon", null);
		seen("title \"10% off today\"", "txt \"10% off today on any purchase in our shops.\"");
		host.tap("Read");
		seen("== DrawerActivity > CouponDetailsActivity ==", "serial \"MINY-PUSH-2\"", "to \"Valid until 31-12-2099\"");
		host.back();
		host.push("notification", null);
		seen("txt \"Hello from MiNy\"", "btn_close");
		assertFalse(host.screen().contains("btn_leggi")); // a plain notification has nothing to read
		host.tap("Close");
		assertFalse(host.screen().contains("Hello from MiNy"));
		// The "json" push asks for the location permission the user denied at start.
		host.push("json", null); // type permissions
		seen("DrawerActivity > PermissionsActivity", ASK_LOCATION);
		// Each push sends one "notified" tracking, in push order.
		assertEquals(List.of("push-recipe-1", "push-recipe-2", "push-recipe-3", "push-recipe-4"), notified());
	}

	@Test
	public void pushesInFrontReplaceThePopupAndAskOnlyForWhatIsMissing() {
		host.push("content", null);
		host.push("notification", "Second message");
		String screen = host.screen();
		// The second push's popup replaces the first; the two never show together.
		assertTrue(screen, screen.contains("txt \"Second message\"") && !screen.contains("spring collection"));
		// with everything the radar needs granted, a permissions push opens nothing
		host.tap("Close");
		host.grant();
		host.location(true);
		host.bluetooth(true);
		host.push("json", "promo");
		// Nothing opens over the drawer once the permission, location and Bluetooth are all on.
		assertTrue(host.screen(), host.screen().startsWith("== DrawerActivity ==\n"));
		// a logged-in user's trackings carry the NearIt profile
		logIn();
		host.push("notification", null);
		JsonNode last = lastTracking();
		assertEquals("notified", last.get("event").asText());
		assertEquals("np-mario-0001", last.get("profile_id").asText());
	}

	@Test
	public void pushesWithTheAppInTheBackgroundJob() {
		// With the app in the background, pushes become system notifications instead of popups.
		host.back(); // the app leaves the screen
		host.push("content", null);
		seen("== the app is closed ==", "[notification] \"" + CONTENT + "\"");
		// Only the one push so far has been tracked.
		assertEquals(List.of("push-recipe-1"), notified());
		host.tap(CONTENT);
		seen("== BeaconContent ==", "Come and see it in our shops.", "gallery_next");
		host.back();
		host.push("coupon", null);
		host.tap(COUPON);
		seen("== CouponDetailsActivity ==", "title \"10% off today\"", "serial \"MINY-PUSH-2\"");
		host.back();
		host.push("notification", null);
		host.tap("MiNy: Hello from MiNy");
		seen("== DrawerActivity ==", "home_categories_list");
		host.back();
		host.push("json", null);
		host.tap("MiNy: MiNy needs your attention");
		seen("DrawerActivity > PermissionsActivity", ASK_LOCATION);
		assertEquals(List.of("push-recipe-1", "push-recipe-2", "push-recipe-3", "push-recipe-4"), notified());
	}

	@Test
	public void backgroundNotificationsReplaceEachOtherAndOnlyPermissionsAsks() {
		host.back();
		host.push("content", null);
		Notification content = notifications().get(0);
		// the content's first image, as the big picture
		assertNotNull(content.extras.get(Notification.EXTRA_PICTURE));
		host.push("coupon", null);
		// The coupon's notification replaces the content's, so only one is active.
		assertEquals(1, notifications().size());
		assertTrue(host.screen().contains("[notification] \"" + COUPON + "\""));
		host.tap(COUPON);
		seen("== CouponDetailsActivity ==");
		host.back();
		// a custom JSON of another type opens the app without asking
		host.push("json", "promo");
		host.tap("MiNy: MiNy needs your attention");
		String screen = host.screen();
		assertTrue(screen, screen.startsWith("== DrawerActivity ==\n") && screen.contains("home_categories_list"));
	}

	@Test
	public void storeAndProsLocatorJob() {
		host.tap("btn_menu");
		host.tap("Find a store");
		// The map view comes before the pins, which are listed in this order.
		assertInOrder(host.screen(), "mapview", "\"MiNy Milano Centro\"", "\"MiNy Roma Prati\"", "\"MiNy Torino\"");
		host.type("search_view_city", "mil");
		host.tap("launch_search_btn_map");
		String screen = host.screen();
		// "mil" matches only the city that starts with it.
		assertTrue(screen, screen.contains("\"MiNy Milano Centro\"") && !screen.contains("Roma") && !screen.contains("MiNy Torino"));
		host.tap("MiNy Milano Centro"); // the pin that the search drew
		seen("== DrawerActivity > DetailActivity ==", "txt_title \"MiNy Milano Centro\"", "Via Torino 12, Milano Mon-Sat 10:00-19:30",
				"btn_nav button \"Directions\"");
		host.tap("btn_nav");
		// Directions leave the app through a geo: VIEW intent.
		seen("[outside the app] android.intent.action.VIEW geo:45.4642,9.19");
		host.back();
		host.back();
		host.tap("btn_menu");
		host.tap("Professionals");
		assertInOrder(host.screen(), "\"Atelier Sartoria Bianchi\"", "\"Studio Casa Verde\"", "\"Calzoleria Napoli\"");
		host.type("search_view_city", "ro");
		host.tap("launch_search_btn_map");
		screen = host.screen();
		assertTrue(screen, screen.contains("\"Studio Casa Verde\"") && !screen.contains("Bianchi") && !screen.contains("Napoli"));
		host.tap("Studio Casa Verde");
		seen("== DrawerActivity > DetailActivity ==", "txt_title \"Studio Casa Verde\"", "btn_nav");
	}

	@Test
	public void storeSearchRules() {
		host.tap("btn_menu");
		host.tap("Find a store");
		// Matching ignores case and the spaces around the text, and starts at the city's
		// beginning.
		host.type("search_view_city", "  TOR ");
		host.tap("launch_search_btn_map"); // any case, around spaces, from the city's start
		String screen = host.screen();
		assertTrue(screen, screen.contains("\"MiNy Torino\"") && !screen.contains("Milano"));
		host.type("search_view_city", "ano");
		// "ano" occurs only inside a name, so nothing matches; the map keeps the Torino pin.
		host.tap("launch_search_btn_map"); // not inside a name: nothing found, the map stays
		seen("[toast] \"Nothing found here\"", "\"MiNy Torino\"");
	}

	@Test
	public void offlineLocatorRetriesAndContactKeepsTheMessage() throws Exception {
		server.stop();
		host.tap("btn_menu");
		host.tap("Find a store");
		// With the server down, the locator shows the offline text and a retry button.
		seen(OFFLINE);
		server = startServer();
		host.tap("btn");
		seen("\"MiNy Milano Centro\"", "\"MiNy Torino\"");
		server.stop();
		openContact();
		fillContact("anna@example.com", "anna@example.com");
		host.tap("btn_send");
		// A failed send keeps the typed message for another try.
		seen("[toast] \"Server error, please try again\"", "message edit \"Where is my order?\"");
		server = startServer();
		// The failed send left no contact on the server.
		assertEquals(0, server.snapshot().get("contacts").size());
	}

	@Test
	public void contactJob() {
		openContact();
		host.tap("btn_send");
		// Sending an empty form flags the first required field.
		seen("txt_name edit \"(hint) Name\" (error: \"This field is required\")");
		fillContact("anna@example", "anna@example");
		host.tap("btn_send");
		// "anna@example" has no dot in its domain, so it is refused.
		seen("email edit \"anna@example\" (error: \"Invalid email address\")");
		fillContact("anna@example.com", "anna@exemple.com");
		host.tap("btn_send");
		seen("(error: \"The two email addresses do not match\")");
		// None of the refused forms reached the server.
		assertEquals(0, server.snapshot().get("contacts").size());
		fillContact("anna@example.com", "anna@example.com");
		host.tap("btn_send");
		// After a successful send the message field is cleared back to its hint.
		seen("[toast] \"Your message has been sent\"", "message edit \"(hint) Message\"");
		JsonNode sent = server.snapshot().get("contacts").get(0);
		assertEquals("Anna", sent.get("name").asText());
		assertEquals("anna@example.com", sent.get("email").asText());
		assertEquals("Where is my order?", sent.get("message").asText());
	}

	@Test
	public void analyticsAndCrashReportingJob() {
		// Crash reporting is set up at start, as Fabric's first log line shows.
		assertTrue(ShadowLog.getLogsForTag("Fabric").get(0).msg.contains("com.crashlytics.android.Crashlytics"));
		host.tap("Add to cart");
		host.tap("btn_menu");
		host.tap("Find a store");
		host.tap("MiNy Roma Prati");
		host.back();
		openContact();
		host.tap("btn_user");
		host.tap("btn_coupons");
		List<String> hits = new ArrayList<>();
		// The loop runs over a copy of the hits, so hits added meanwhile can't disturb it.
		for (Map<String, String> hit : new ArrayList<>(AnalyticUtils.getTracker().hits))
			hits.add(hit.get("&t") + " " + (hit.containsKey("&ec") ? hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el") : hit.get("&cd")));
		assertInOrder(String.join("\n", hits), "screenview home", "event product/addToCartFromList/Red summer dress",
				"screenview storeLocator", "screenview storeDetails", "screenview contactUs", "screenview userHome", "screenview coupons");
	}

	// ---------------------------------------------------------------------------------------------- helpers

	private void logIn() {
		host.tap("btn_user");
		// A guest must log in before the orders; coming back from them lands on the user menu.
		host.tap("btn_orders"); // a guest: the login first
		logIn(MARIO, "miny1234");
		host.back(); // from the orders to the user menu
	}

	private void openContact() {
		host.tap("btn_menu");
		host.tap("Customer service");
		host.tap("Contact us");
	}

	private void fillContact(String email, String confirm) {
		host.type("txt_name", "Anna");
		host.type("email", email);
		host.type("confirm_email", confirm);
		host.type("message", "Where is my order?");
	}

	/** The recipes of the "notified" trackings the server got. */
	private List<String> notified() {
		List<String> out = new ArrayList<>();
		for (JsonNode t : server.snapshot().get("nearit_trackings"))
			if (t.get("event").asText().equals("notified"))
				out.add(t.get("recipe_id").asText());
		return out;
	}

	private JsonNode lastTracking() {
		JsonNode all = server.snapshot().get("nearit_trackings");
		// The tracking the server received last.
		return all.get(all.size() - 1);
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> out = new ArrayList<>();
		for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications())
			out.add(n.getNotification());
		return out;
	}

	@Test
	public void aContentPageOpenedWithoutItsContentCloses() {
		Intent empty = new Intent(RuntimeEnvironment.getApplication(), BeaconContent.class);
		// Opened without its content, the page finishes during setup.
		assertTrue(Robolectric.buildActivity(BeaconContent.class, empty).setup().get().isFinishing());
	}

	@Test
	public void aSearchDrawsOnlyItsPinsAPlaceWithNoCityIsNoSuggestionAndTheMapViewFollowsTheScreen() {
		host.tap("btn_menu");
		host.tap("Find a store");
		// A store without a city still gets a pin, but gives no suggestion.
		seen("\"MiNy Outlet A1\""); // a store with no city
		host.type("search_view_city", "mi");
		// "mi" suggests Milano once, though it has more than one store there.
		assertEquals(List.of("Milano"), suggestions());
		host.tap("launch_search_btn_map"); // the pins of the city's stores, in place of all
		String screen = host.screen();
		assertTrue(screen, screen.contains("\"MiNy Milano Centro\""));
		// After the search, each store is drawn once: the first and last match coincide.
		assertEquals(screen, screen.indexOf("\"MiNy Milano Centro\""), screen.lastIndexOf("\"MiNy Milano Centro\""));
		// another section: the store locator's map view pauses and goes with its view
		host.tap("btn_menu");
		host.tap("Professionals");
		// The store map is created, resumed and paused. The pros map is created, then the store
		// map is destroyed, and the pros map resumes.
		assertEquals(List.of("onCreate", "onResume", "onPause", "onCreate", "onDestroy", "onResume"), mapViewCalls());
		seen("\"Sarta a domicilio\""); // a pro with no city
		host.type("search_view_city", "na");
		assertEquals(List.of("Napoli"), suggestions());
		host.tap("launch_search_btn_map");
		screen = host.screen();
		assertTrue(screen, screen.contains("\"Calzoleria Napoli\""));
		assertEquals(screen, screen.indexOf("\"Calzoleria Napoli\""), screen.lastIndexOf("\"Calzoleria Napoli\""));
	}

	/** The cities that the search box suggests for its text. */
	private List<Object> suggestions() {
		Adapter adapter = ((AutoCompleteTextView) host.activity().findViewById(R.id.search_view_city)).getAdapter();
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(adapter.getItem(i));
		return out;
	}

	private static List<String> mapViewCalls() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MapView"))
			out.add(item.msg);
		return out;
	}
}
