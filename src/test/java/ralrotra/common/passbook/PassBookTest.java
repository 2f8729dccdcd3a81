/*
 * Checks PassBook downloading a zipped pass, showing it in a container and reusing a kept copy.
 * The server serves the zip bytes stored in passes under the request path, counts every request,
 * and answers 404 for a path with no entry. show builds a fresh container, resets created and
 * error, asks PassBook for the pass at /passes/<serial> with a last-update date, and waits for the
 * observer. Tests read the filled views by resource id, check the back list and the flip
 * animation, and use the hit count to tell a reused pass from a downloaded one.
 */
package ralrotra.common.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ralrotra.common.LibraryTest;
import ralrotra.common.R;

@RunWith(RobolectricTestRunner.class)
public class PassBookTest extends LibraryTest implements PassbookObserver {

	private HttpServer server;
	/**
	 * A concurrent map, because the server thread reads it while the test thread replaces entries
	 * between calls.
	 */
	private final Map<String, byte[]> passes = new ConcurrentHashMap<>();
	/**
	 * Counts every request, so a pass shown without a download leaves it unchanged.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private Activity activity;
	private boolean created;
	private String error;

	@Override
	public void onPassbookCreated() {
		created = true;
	}

	@Override
	public void onPassbookError(String e) {
		error = e;
	}

	@Override
	public void onPassbookUserCancel() {
	}

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = server(ex -> {
			hits.incrementAndGet();
			byte[] zip = passes.get(ex.getRequestURI().getPath());
			respond(ex, zip != null ? 200 : 404, zip != null ? zip : "no pass".getBytes());
		});
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Builds a coupon pass.json with rgb colours, one field in each front section, two back fields
	 * and a QR barcode; only the logo text varies, so a test can see which version is shown.
	 */
	private static String pass(String logoText) {
		return "{\"backgroundColor\":\"rgb(200, 30, 40)\",\"foregroundColor\":\"rgb(255, 255, 255)\","
				+ "\"labelColor\":\"rgb(250, 250, 200)\",\"logoText\":\"" + logoText + "\","
				+ "\"coupon\":{\"headerFields\":[{\"label\":\"EXPIRES\",\"value\":\"31/12\"}],"
				+ "\"primaryFields\":[{\"label\":\"OFF\",\"value\":\"10%\"}],"
				+ "\"secondaryFields\":[{\"label\":\"CODE\",\"value\":\"WELCOME10\"}],"
				+ "\"auxiliaryFields\":[{\"label\":\"STORE\",\"value\":\"Milano\"}],"
				+ "\"backFields\":[{\"label\":\"Terms\",\"value\":\"One each\"},{\"label\":\"Info\",\"value\":\"miny.example\"}]},"
				+ "\"barcode\":{\"format\":\"PKBarcodeFormatQR\",\"message\":\"WELCOME10\"}}";
	}

	/** Shows the pass in a new container and waits for the observer. */
	private FrameLayout show(String serial, Date lastUpdate) throws Exception {
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		// Reset so that the wait below ends on this call's outcome and not on an earlier one.
		created = false;
		error = null;
		PassBook passBook = new PassBook();
		passBook.registerObserver(this);
		// The serial is both the end of the path and a separate argument; lastUpdate is null for a
		// first download in these tests.
		passBook.getPass(activity, container, url(server, "/passes/" + serial), serial, "Loading", lastUpdate);
		await(() -> created || error != null);
		return container;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDownloadedPassAndFlipsToItsBack() throws Exception {
		// The zip holds pass.json plus logo and strip images under their @2x names.
		passes.put("/passes/c1", zip("pass.json", pass("MiNy"), "logo@2x.png", png(20, 20), "strip@2x.png", png(20, 20)));
		FrameLayout card = show("c1", null);
		assertEquals("MiNy", text(card, R.id.company_label));
		assertNotNull(((ImageView) card.findViewById(R.id.company_logo)).getDrawable());
		assertEquals("31/12", text(card, R.id.header_field_value));
		assertEquals("10%", text(card, R.id.txt_primary_value));
		// Values take the foreground colour, rgb(255, 255, 255), while labels such as CODE take
		// labelColor, as the next checks show.
		assertEquals(Color.WHITE, ((TextView) card.findViewById(R.id.txt_primary_value)).getCurrentTextColor());
		assertEquals("CODE", text(card, R.id.txt_secondary_key1));
		assertEquals(Color.rgb(250, 250, 200), ((TextView) card.findViewById(R.id.txt_secondary_key1)).getCurrentTextColor());
		assertEquals("Milano", text(card, R.id.txt_auxiliary1_value));
		ImageView qr = card.findViewById(R.id.qr);
		// The QR image may be set after the observer call, so it is awaited on its own.
		await(() -> qr.getDrawable() != null);

		ListView back = card.findViewById(R.id.lista);
		// Two back fields give two rows; row 1 is the second one, Info.
		assertEquals(2, back.getAdapter().getCount());
		View row = back.getAdapter().getView(1, null, back);
		assertEquals("Info", text(row, R.id.txt_key));
		assertEquals("miny.example", text(row, R.id.txt_value));

		ViewAnimator sides = card.findViewById(R.id.container);
		// The flip is animated, so the looper is advanced one second before the displayed side is
		// read.
		card.findViewById(R.id.btn_flip).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, sides.getDisplayedChild());
		card.findViewById(R.id.btn_flip_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, sides.getDisplayedChild());
	}

	@Test
	public void keptPassIsReusedUntilTheServerHasANewerOne() throws Exception {
		byte[] png = png(4, 4);
		passes.put("/passes/c2", zip("pass.json", pass("v1"), "logo@2x.png", png, "strip@2x.png", png));
		show("c2", null);
		// a kept pass is shown without the server unless the server has a newer one
		assertEquals("v1", text(show("c2", new Date(0)), R.id.company_label));
		// new Date(0) as the last update leads to the kept v1, and the count stays at the single
		// request of the first show.
		assertEquals(1, hits.get());

		passes.put("/passes/c2", zip("pass.json", pass("v2"), "logo@2x.png", png, "strip@2x.png", png));
		// With Long.MAX_VALUE as the last update, v2 is fetched, which makes a second request.
		assertEquals("v2", text(show("c2", new Date(Long.MAX_VALUE)), R.id.company_label));
		assertEquals(2, hits.get());

		// the same for a pass of pass.json alone, whose zip is kept
		passes.put("/passes/c3", zip("pass.json", pass("v1")));
		show("c3", null);
		passes.put("/passes/c3", zip("pass.json", pass("v2")));
		// Even with no images in the zip, the later version replaces the kept one.
		assertEquals("v2", text(show("c3", new Date(Long.MAX_VALUE)), R.id.company_label));
	}

	@Test
	public void failuresReachTheObserver() throws Exception {
		show("missing", null);
		// A 404 is reported as a download error.
		assertEquals("download error", error);
		passes.put("/passes/empty", zip("logo@2x.png", png(4, 4)));
		show("empty", null);
		// A zip without pass.json downloads but cannot be opened, which gives a different message.
		assertEquals("can't open json file", error);
	}
}
