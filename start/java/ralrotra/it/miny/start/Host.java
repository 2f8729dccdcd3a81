package ralrotra.it.miny.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.linearlistview.LinearListView;

import it.near.sdk.reactions.contentplugin.model.Content;
import it.near.sdk.reactions.contentplugin.model.ImageSet;
import it.near.sdk.reactions.couponplugin.model.Coupon;
import it.near.sdk.reactions.customjsonplugin.model.CustomJSON;
import it.near.sdk.reactions.simplenotificationplugin.model.SimpleNotification;
import it.near.sdk.trackings.TrackingInfo;
import it.near.sdk.utils.NearUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLClassLoader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host: runs the app under Robolectric as Android would, and acts on it as its user. Use it from a test that
 * runs with {@code @RunWith(RobolectricTestRunner.class)}:
 * <pre>
 *   Host host = Host.start();             // the server stand-in (unless one answers), the Application, the launcher
 *   host.deny();                          // a fresh device: the app first asks for the location permission
 *   host.tap("Men");                      // the first visible view with that text or id ("Add to cart#2": the second)
 *   host.type("email", "mario.rossi@example.com");   // text into the EditText with that id
 *   host.choose("quantity_spinner", "3"); // a spinner or list item, by its text or index
 *   host.swipe("products_container", "1", "left");   // a list row (by position or text), to the left or right
 *   host.back();
 *   host.push("coupon", null);            // a NearIt push: content | coupon | notification | json [type]
 *   host.grant(); host.deny(); host.bluetooth(true); host.location(true);  // system dialogs and switches
 *   host.answer(Activity.RESULT_OK, data); // a test's own answer from the screen outside the app on top
 *   host.screenshot("home.png");
 *   assertTrue(host.screen().contains("Shoes"));     // the screen as text: ids, texts, dialogs, toasts
 *   host.activity();                      // the app's activity on top, or null
 * </pre>
 * Each action returns once the main looper and the background work have been quiet for 300 ms (at most 15 s); the
 * emulated clock moves with real time meanwhile. What the app starts (activities, with the manifest's launch modes;
 * services) is run, results go back to the caller. A crash of the app is thrown to the caller; Host.Refused means
 * nothing on the screen to act on. One server serves the whole JVM and keeps its state; Robolectric keeps the app's
 * static fields from one test to the next (a new process would not).
 */
public class Host {

	private static final String TAG = "Host";
	/**
	 * How long the main looper and the background work must stay quiet before an action returns;
	 * see settle.
	 */
	private static final long QUIET_MS = 300;
	/**
	 * An action still busy after this long returns anyway, with a note.
	 */
	private static final long TIMEOUT_MS = 15000;
	private static final long STEP_MS = 10;
	/**
	 * At most this many off-screen rows of one list are printed by the screen.
	 */
	private static final int MAX_ROWS = 100;
	/** The device: a common phone. */
	private static final String DEVICE = "w360dp-h640dp-xhdpi";
	/**
	 * The action of the broadcast that push sends to the app's own package.
	 */
	private static final String PUSH_ACTION = "it.near.sdk.permission.PUSH_MESSAGE";
	/**
	 * PayPal's SDK talks to PayPal's servers through the device's SSL (conscrypt): on the JVM's SSL its okhttp 3.2.0
	 * throws ("Unable to extract the trust manager"), and PayPal's servers can't be had here. So the host does not run
	 * its service, and shows its payment screen (which can't run without it) as one outside the app, which back leaves
	 * (RESULT_CANCELED).
	 */
	private static final String PAYPAL_SERVICE = "com.paypal.android.sdk.payments.PayPalService";
	private static final String PAYPAL_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity";

	/** The host could not do what it was asked: a wrong command, or nothing on the screen to act on. */
	public static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	/** One screen of the task: an activity of the app, or a screen outside it (another app, a system dialog). */
	private static class Entry {
		/**
		 * Null for a screen outside the app, whose activity is null too.
		 */
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		Entry caller;
		/**
		 * Negative: not started for a result. keepResult sets it back to -1 once the result is
		 * kept, so a result is kept once.
		 */
		int requestCode = -1;
		/**
		 * The lifecycle reached, so pause, stop and destroy each act once.
		 */
		boolean created, started, resumed, stopped;
		/** Outside the app: a dialog, which pauses the activity below without stopping it. */
		boolean floating;
		/** Outside the app: the result it gives back. */
		int answer = Activity.RESULT_CANCELED;
		Intent answerData;
		final List<Result> results = new ArrayList<>();
	}

	/**
	 * A result waiting for its caller; request is the intent that asked for it, used to find its
	 * target when it is delivered.
	 */
	private static class Result {
		Intent request;
		int requestCode;
		int code;
		Intent data;
	}

	private final Application app;
	private final String pkg;
	private final PackageManager pm;
	private final ShadowLooper looper;
	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Threads alive when the host was made, which busy never counts as the app's work.
	 */
	private final Set<Thread> baseline = new HashSet<>();
	/** The worker thread of the app's IntentServices (onHandleIntent runs there, as on Android), and its work. */
	private final ExecutorService serviceWorker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "IntentService");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * In the order submitted; handleStarts destroys each service once its work is done, oldest
	 * first.
	 */
	private final List<Future<IntentServiceController<? extends IntentService>>> serviceWork = new ArrayList<>();
	/**
	 * The count of toasts before the current action: the screen shows only those shown since.
	 */
	private int toastMark;
	private int serviceStarts;
	private int pushes;
	/**
	 * The real time up to which the emulated clock has been moved.
	 */
	private long clock;

	static {
		// as Android's spinner: it tells its listener of a new selection when it next lays out, not inside setSelection
		// (Robolectric's default), so a listener set right after setSelection hears of it, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	private Host() {
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		pm = app.getPackageManager();
		looper = shadowOf(Looper.getMainLooper());
		// Taken before the app starts, so only threads that the app starts later can count as
		// busy.
		baseline.addAll(Thread.getAllStackTraces().keySet());
	}

	/** Starts the server stand-in unless one answers, then the app from its launcher activity. */
	public static Host start() {
		// The server goes on its own class loader before the app starts.
		Launcher.ensureServer(outsideLoader());
		return launch();
	}

	/** Starts the app from its launcher activity with whatever server runs (none: the app is offline); again: a later launch. */
	public static Host launch() {
		Host host = new Host();
		// Before the activity is built, so its resources are chosen for the device.
		RuntimeEnvironment.setQualifiers(DEVICE);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.pkg);
		List<ResolveInfo> found = host.pm.queryIntentActivities(main, 0);
		if (found.isEmpty())
			throw new IllegalStateException("no MAIN/LAUNCHER activity in " + host.pkg);
		// The first launcher activity found.
		ActivityInfo info = found.get(0).activityInfo;
		main.setComponent(new ComponentName(info.packageName, info.name));
		// The flags a launcher gives its intent.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Toasts from before this launch don't show on its screen.
		host.mark();
		// No request code and no caller: the task's root, whose result nobody gets.
		host.launch(main, -1, null);
		host.settle();
		return host;
	}

	/** The server runs with the plain JVM (real clock), away from the sandbox that Robolectric instruments. */
	private static ClassLoader outsideLoader() {
		ClassLoader loader = Host.class.getClassLoader();
		if (loader instanceof URLClassLoader)
			return new URLClassLoader(((URLClassLoader) loader).getURLs(), ClassLoader.getPlatformClassLoader());
		return loader;
	}

	/** The app's activity on top (under a system dialog, if one is open), or null (the app closed, another app on top). */
	public Activity activity() {
		Entry top = top();
		// A floating outside entry (a system dialog) leaves the activity below on the screen; any
		// other outside screen covers the app, so null.
		if (top != null && top.activity == null && top.floating)
			top = below(top);
		return top == null ? null : top.activity;
	}

	/** The activity that the user can act on now. */
	private Activity acting() {
		Entry top = top();
		if (top == null)
			throw new Refused("the app is closed");
		if (top.activity == null)
			throw new Refused("a screen outside the app is open: answer it, or back");
		return top.activity;
	}

	/** Runs one console command: screen, tap, type, choose, swipe, back, push, screenshot, grant, deny, bluetooth, location. */
	public void command(String line) {
		// The command word, then the rest as one string, which may hold spaces (the text to type).
		String[] words = line.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1].trim() : "";
		switch (words[0]) {
			case "screen":
				return;
			case "tap":
				tap(need(rest, "tap <text or id>"));
				return;
			case "type": {
				String[] a = rest.split("\\s+", 2);
				// type with no text sets the field empty.
				type(need(a[0], "type <id> <text>"), a.length > 1 ? a[1] : "");
				return;
			}
			case "choose": {
				String[] a = rest.split("\\s+", 2);
				// The item may hold spaces: only the first word is the id.
				if (a.length < 2)
					throw new Refused("choose <id> <item text or index>");
				choose(a[0], a[1]);
				return;
			}
			case "swipe": {
				String[] a = rest.split("\\s+");
				if (a.length < 2)
					throw new Refused("swipe <list id> <row> left|right  (a pager: swipe <id> left|right)");
				// The words between the id and the direction are the row, so a row text may hold
				// spaces: "swipe list Red summer dress left" gives the row "Red summer dress";
				// "swipe pager left" gives an empty row.
				String row = String.join(" ", Arrays.asList(a).subList(1, a.length - 1));
				swipe(a[0], row, a[a.length - 1]);
				return;
			}
			case "back":
				back();
				return;
			case "push": {
				String[] a = need(rest, "push content|coupon|notification|json [text or json type]").split("\\s+", 2);
				// The kind, then the optional text, which may hold spaces.
				push(a[0], a.length > 1 ? a[1] : null);
				return;
			}
			case "screenshot":
				screenshot(need(rest, "screenshot <file.png>"));
				return;
			case "grant":
				grant();
				return;
			case "deny":
				deny();
				return;
			case "bluetooth":
				bluetooth(onOff(rest, "bluetooth on|off"));
				return;
			case "location":
				location(onOff(rest, "location on|off"));
				return;
			default:
				throw new Refused("unknown command: " + words[0] + " (screen, tap, type, choose, swipe, back,"
						+ " push, screenshot, grant, deny, bluetooth, location, quit)");
		}
	}

	private static String need(String value, String usage) {
		if (value == null || value.isEmpty())
			throw new Refused(usage);
		return value;
	}

	private static boolean onOff(String value, String usage) {
		if (value.equals("on"))
			return true;
		if (value.equals("off"))
			return false;
		throw new Refused(usage);
	}

	// ---------------------------------------------------------------------------------------------- user actions

	/** Taps the first visible view (dialogs first) with that text or id ("text#n": the n-th one), or a notification. */
	public void tap(String target) {
		mark();
		String name = target;
		int nth = 1;
		// The last '#' followed only by digits splits off the count: "Add to cart#2" is the second
		// "Add to cart"; "#2" alone (the '#' at 0) and "A#b" are taken as plain text.
		int hash = target.lastIndexOf('#');
		if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
			name = target.substring(0, hash);
			nth = Integer.parseInt(target.substring(hash + 1));
		}
		Entry top = top();
		View view = null;
		// Views are looked for only when an app activity is on top; over a screen outside the app,
		// only a notification can be tapped.
		if (top != null && top.activity != null) {
			view = find(name, nth, false);
			// Not among the laid-out views: a list row off the screen, which findInRows scrolls
			// to.
			if (view == null)
				view = findInRows(name, nth);
		}
		if (view != null) {
			touch(view);
		} else if (!tapNotification(name)) {
			// For its message: a closed app or a screen outside the app is refused as such rather
			// than as a missing view.
			acting();
			throw new Refused("nothing to tap: no visible view with text or id \"" + target + "\"");
		}
		settle();
	}

	/** Types the text into the EditText with that id (or hint). */
	public void type(String id, String text) {
		mark();
		acting();
		View view = find(id, 1, true);
		// Also refused when nothing was found.
		if (!(view instanceof TextView))
			throw new Refused("no visible text field \"" + id + "\"");
		// Focus first, as a finger in the field would give it.
		view.requestFocus();
		((TextView) view).setText(text);
		// the keyboard's input hides the field's error (EditableInputConnection.commitText)
		((TextView) view).setError(null);
		settle();
	}

	/** Chooses an item, by its text or index, in the spinner or list with that id. */
	public void choose(String id, String item) {
		mark();
		acting();
		View view = find(id, 1, true);
		if (view instanceof AbsSpinner) {
			AbsSpinner spinner = (AbsSpinner) view;
			// The listener hears of it on the next layout, which settle runs (see the static
			// block).
			spinner.setSelection(position(spinner.getAdapter(), spinner, item));
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			int position = position(list.getAdapter(), list, item);
			// Scrolled to first, so there is a row view to pass with the click.
			View row = showRow(list, position);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else if (view instanceof LinearListView) {
			LinearListView list = (LinearListView) view;
			int position = position(list.getAdapter(), list, item);
			// The child at the item's position is clicked as its row.
			click(list.getChildAt(position));
		} else {
			throw new Refused("no visible spinner or list \"" + id + "\"");
		}
		settle();
	}

	/** Swipes a row (by index or text) of the list with that id, or the pager with that id (row unused), to the left or to the right; down pulls the view with that id to refresh it. */
	public void swipe(String listId, String row, String direction) {
		mark();
		boolean left;
		if (direction.equals("left"))
			left = true;
		else if (direction.equals("right"))
			left = false;
		else if (direction.equals("down")) {
			// A pull takes no row; the id is the view to pull.
			pull(listId);
			return;
		} else
			throw new Refused("swipe <list id> <row> left|right");
		acting();
		View view = find(listId, 1, true);
		if (view == null)
			view = findInRows(listId, 1); // in a list's row off the screen: scrolled to
		if (view == null)
			throw new Refused("no visible list or pager \"" + listId + "\"");
		// a list's row; any other view (a pager) is swiped across itself, its page moves
		View rowView = view;
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// The list is scrolled to the row first, so the row has a place in the window.
			rowView = showRow(list, position(list.getAdapter(), list, row));
		}
		int[] at = new int[2];
		rowView.getLocationInWindow(at);
		// the finger starts where nothing in the row takes the touch for itself (a spinner, a button), as a user's would
		View root = view.getRootView();
		float y = at[1] + rowView.getHeight() / 2f;
		// The finger starts at 90% of the width for left (10% for right) and steps 5% across the
		// row, up to 17 tries (0.9, 0.85, ... 0.1), until nothing but the view or the row takes
		// the touch there; if no place is free, the first is kept.
		float start = left ? 0.9f : 0.1f;
		for (int i = 0; i <= 16; i++) {
			float f = left ? 0.9f - i * 0.05f : 0.1f + i * 0.05f;
			View taker = hit(root, (int) (at[0] + rowView.getWidth() * f), (int) y);
			if (taker == null || taker == view || taker == rowView) {
				start = f;
				break;
			}
		}
		float from = at[0] + rowView.getWidth() * start;
		// The finger travels 60% of the row's width: a left swipe from 0.9 ends at 0.3.
		float to = from + rowView.getWidth() * (left ? -0.6f : 0.6f);
		// One down time for the whole gesture, so the events read as a single drag.
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, from, y);
		// Ten moves a frame (16 ms) apart, then the up after one more: about 176 ms of drag, with
		// time between moves for the view to measure its speed.
		for (int i = 1; i <= 10; i++) {
			looper.idleFor(Duration.ofMillis(16));
			touch(root, down, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y);
		}
		looper.idleFor(Duration.ofMillis(16));
		touch(root, down, MotionEvent.ACTION_UP, to, y);
		settle();
	}

	/** Pulls the view with that id down from near its top, as a user pulls a list to refresh it. */
	private void pull(String id) {
		acting();
		View view = find(id, 1, true);
		if (view == null)
			throw new Refused("no visible view \"" + id + "\"");
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		float x = at[0] + view.getWidth() / 2f;
		// A quarter of the view's height down, but no more than 40 px: a 400 px list is pulled
		// from 40 px, a 100 px one from 25 px.
		float from = at[1] + Math.min(view.getHeight() / 4f, 40);
		// The drag is a third of the window's height.
		float to = from + root.getHeight() / 3f;
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, x, from);
		for (int i = 1; i <= 10; i++) {
			looper.idleFor(Duration.ofMillis(16));
			touch(root, down, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10);
		}
		looper.idleFor(Duration.ofMillis(16));
		touch(root, down, MotionEvent.ACTION_UP, x, to);
		settle();
	}

	/** One touch event, in window coordinates, to the window of the root view. */
	private static void touch(View root, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		// Marked as coming from the touchscreen, as a device's events are.
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Back: answers a system dialog with no, cancels an open dialog, or goes to the top activity's onBackPressed. */
	public void back() {
		mark();
		Entry top = top();
		if (top == null)
			throw new Refused("the app is closed");
		List<Dialog> dialogs = dialogs();
		// A screen outside the app is closed with the answer it holds: RESULT_CANCELED unless a
		// command set another.
		if (top.activity == null) {
			close(top);
		} else if (!dialogs.isEmpty()) {
			// The latest dialog first: back cancels only the one on top.
			dialogs.get(0).onBackPressed();
		} else {
			top.activity.onBackPressed();
		}
		settle();
	}

	/**
	 * Delivers a NearIt push as Android delivers it to the app: the broadcast it.near.sdk.permission.PUSH_MESSAGE with
	 * the content and its tracking info. Kinds: content (with a gallery of two of the server's images), coupon,
	 * notification (text: the message), json (text: the "type" field, "permissions" if none).
	 */
	public void push(String kind, String text) {
		mark();
		// Each push gets its own recipe and coupon serial: the second push is push-recipe-2 with
		// MINY-PUSH-2.
		pushes++;
		String recipe = "push-recipe-" + pushes;
		Parcelable content;
		switch (kind) {
			case "content": {
				Content c = new Content();
				c.notificationMessage = text != null ? text : "New in store: the spring collection";
				c.contentString = "<h2>" + c.notificationMessage + "</h2><p>Come and see it in our shops.</p>";
				for (String image : new String[] {"green", "blue"}) { // a gallery of the server's images
					ImageSet set = new ImageSet();
					set.fullSize = set.smallSize = "http://localhost:" + Launcher.PORT + "/img/" + image + ".png";
					c.images_links.add(set);
				}
				content = c;
				break;
			}
			case "coupon": {
				Coupon c = new Coupon();
				c.name = text != null ? text : "10% off today";
				c.notificationMessage = "You got a coupon: " + c.name;
				c.description = c.name + " on any purchase in our shops.";
				c.value = "10%";
				c.serial = "MINY-PUSH-" + pushes;
				c.recipeId = recipe;
				c.redeemableFrom = "2024-01-01T00:00:00.000Z";
				c.expiresAt = "2099-12-31T23:59:59.000Z";
				// Claimed at the moment of the push.
				c.claimedAt = Instant.now().toString();
				content = c;
				break;
			}
			case "notification": {
				SimpleNotification n = new SimpleNotification();
				n.notificationMessage = text != null ? text : "Hello from MiNy";
				content = n;
				break;
			}
			case "json": {
				CustomJSON j = new CustomJSON();
				j.notificationMessage = "MiNy needs your attention";
				j.content.put("type", text != null ? text : "permissions");
				content = j;
				break;
			}
			default:
				throw new Refused("push content|coupon|notification|json");
		}
		TrackingInfo tracking = new TrackingInfo();
		tracking.recipeId = recipe;
		Intent intent = new Intent(PUSH_ACTION);
		// Only the app's own receivers get it.
		intent.setPackage(pkg);
		intent.putExtra(NearUtils.EXTRA_CONTENT, content);
		intent.putExtra(NearUtils.EXTRA_TRACKING_INFO, tracking);
		app.sendBroadcast(intent);
		settle();
	}

	/** Saves the screen (the top activity and its dialogs) as a PNG file. */
	public void screenshot(String file) {
		Activity activity = activity();
		if (activity == null)
			throw new Refused("no activity of the app on the screen");
		View decor = activity.getWindow().getDecorView();
		// At least 1x1: a decor not yet laid out has zero size, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		List<Dialog> dialogs = dialogs();
		// From the oldest dialog to the latest, each dimming what is below it, so the latest ends
		// on top.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View dialog = dialogs.get(i).getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}
		File out = new File(file).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (OutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (IOException e) {
			throw new IllegalStateException("can't write " + out, e);
		}
	}

	/** Grants the permissions of the open permission dialog (or, with none open, all that the app declares). */
	public void grant() {
		mark();
		answerPermissions(true);
	}

	/** Denies the permissions of the open permission dialog (or, with none open, all that the app declares). */
	public void deny() {
		mark();
		answerPermissions(false);
	}

	/** Turns Bluetooth on or off; answers the system's "turn on Bluetooth?" request if the app made one. */
	public void bluetooth(boolean on) {
		mark();
		// The adapter changes before the request closes, so the app reading it in its result sees
		// the new state.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		Entry request = outside(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		if (request != null) {
			// On gives RESULT_OK, off RESULT_CANCELED, as the system's dialog answers.
			request.answer = on ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
			close(request);
		}
		settle();
	}

	/** Closes the screen outside the app on top with the result that its app gives back (for a test's own answer). */
	public void answer(int resultCode, Intent data) {
		mark();
		Entry top = top();
		// Only a screen outside the app can be answered; an app activity on top is refused.
		if (top == null || top.activity != null)
			throw new Refused("no screen outside the app is open");
		top.answer = resultCode;
		top.answerData = data;
		close(top);
		settle();
	}

	/** Turns location on or off; closes the location settings screen if the app opened it (it answers RESULT_CANCELED). */
	public void location(boolean on) {
		mark();
		ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The location switch and both providers together, so the app finds the same state
		// whichever it checks.
		shadow.setLocationEnabled(on);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		Entry request = outside(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// The settings screen closes with its default answer, RESULT_CANCELED.
		if (request != null)
			close(request);
		settle();
	}

	/** The system's permission dialog (Activity.requestPermissions) answers as Android's does; with none, the app's settings. */
	private void answerPermissions(boolean grant) {
		Entry request = outside(PackageManager.ACTION_REQUEST_PERMISSIONS);
		// The names the dialog asked for; with no dialog, every permission the manifest requests.
		String[] permissions = request != null ? request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
				: declaredPermissions();
		// The state changes before the result goes back, so a check in the app's callback agrees
		// with it.
		if (grant)
			shadowOf(app).grantPermissions(permissions);
		else
			shadowOf(app).denyPermissions(permissions);
		if (request != null) {
			// One result per asked name, all granted or all denied.
			int[] results = new int[permissions.length];
			Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			// RESULT_OK even on a denial: the answer is in the per-permission results.
			request.answer = Activity.RESULT_OK;
			request.answerData = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
			close(request);
		}
		settle();
	}

	private String[] declaredPermissions() {
		try {
			PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			// No requested permissions: an empty list, so grant and deny change nothing.
			return info.requestedPermissions != null ? info.requestedPermissions : new String[0];
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private Entry outside(String action) {
		// From the top, so the latest request of that action is answered.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity == null && action.equals(e.intent.getAction()))
				return e;
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------- the screen

	/** The screen as text: the task, system dialogs, the top activity's dialogs and views (texts and ids), toasts, notifications. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		StringBuilder task = new StringBuilder();
		// The task from its root to its top: "DrawerActivity > PermissionsActivity > (outside)" is
		// the drawer, the permission screen it opened, and the system dialog over it.
		for (Entry e : stack) {
			task.append(task.length() > 0 ? " > " : "").append(e.activity != null ? e.activity.getClass().getSimpleName() : "(outside)");
		}
		out.append("== ").append(task.length() > 0 ? task : "the app is closed").append(" ==\n");
		Entry top = top();
		// Only the top outside screen is described; those below it are covered.
		if (top != null && top.activity == null)
			out.append(describeOutside(top.intent)).append('\n');
		Activity activity = activity();
		if (activity != null) {
			// Dialogs come before the activity, the latest first, each indented one level.
			for (Dialog dialog : dialogs()) {
				out.append("[dialog]\n");
				print(dialog.getWindow().getDecorView(), 1, -1, out);
			}
			print(activity.getWindow().getDecorView(), 0, -1, out);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		// Only toasts shown since the last action's mark.
		for (int i = toastMark; i < toasts.size(); i++) {
			out.append("[toast] \"").append(toastText(toasts.get(i))).append("\"\n");
		}
		// Notifications are listed while they are active, not only since the mark.
		for (StatusBarNotification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			out.append("[notification] \"").append(notificationText(n.getNotification())).append("\"\n");
		}
		return out.toString();
	}

	private void print(View view, int depth, int position, StringBuilder out) {
		if (!visible(view))
			return;
		String line = describe(view);
		int childDepth = depth;
		// A view with nothing to say prints no line and its children stay at its depth; a list row
		// always gets a line, with its position.
		if (line != null || position >= 0) {
			indent(out, depth);
			if (position >= 0)
				out.append('#').append(position).append(' ');
			out.append(line != null ? line : "").append('\n');
			childDepth = depth + 1;
		}
		// A spinner's children are not printed: its own line lists its items.
		if (view instanceof ViewGroup && !(view instanceof AbsSpinner)) {
			ViewGroup group = (ViewGroup) view;
			boolean rows = group instanceof AdapterView;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				print(child, childDepth, rows ? ((AdapterView<?>) group).getPositionForView(child) : -1, out);
			}
			if (rows)
				printHiddenRows((AdapterView<?>) group, childDepth, out);
		}
	}

	/** The rows of a list that are not on screen now, one line each, as the user would find them by scrolling. */
	private void printHiddenRows(AdapterView<?> list, int depth, StringBuilder out) {
		Adapter adapter = list.getAdapter();
		if (adapter == null)
			return;
		int first = list.getFirstVisiblePosition();
		// With no children laid out, last is -1, so every row is printed, all marked (below).
		int last = list.getChildCount() > 0 ? list.getLastVisiblePosition() : -1;
		int shown = 0;
		// MAX_ROWS counts only the rows printed here, per list.
		for (int position = 0; position < adapter.getCount() && shown < MAX_ROWS; position++) {
			if (position >= first && position <= last)
				continue;
			// A fresh row for its texts, not attached to the list.
			List<String> texts = texts(adapter.getView(position, null, list));
			indent(out, depth);
			out.append('#').append(position).append(' ');
			for (String text : texts)
				out.append(quote(text)).append(' ');
			out.append(position < first ? "(above)" : "(below)").append('\n');
			shown++;
		}
	}

	private static void indent(StringBuilder out, int depth) {
		for (int i = 0; i < depth; i++)
			out.append("  ");
	}

	/** One view as a line: its id, its kind when the user can act on it, its text; null when there is nothing to say. */
	private String describe(View view) {
		String id = idName(view);
		String kind = null;
		String text = null;
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			kind = "edit";
			if (edit.getText().length() > 0)
				text = edit.getTransformationMethod() instanceof PasswordTransformationMethod ? "*****" : edit.getText().toString();
			else if (edit.getHint() != null)
				text = "(hint) " + edit.getHint();
		} else if (view instanceof CompoundButton) {
			kind = ((CompoundButton) view).isChecked() ? "[x]" : "[ ]";
			text = ((TextView) view).getText().toString();
		} else if (view instanceof Button) {
			kind = "button";
			text = ((TextView) view).getText().toString();
		} else if (view instanceof TextView) {
			text = ((TextView) view).getText().toString();
		} else if (view instanceof AbsSpinner) {
			AbsSpinner spinner = (AbsSpinner) view;
			kind = "spinner";
			StringBuilder items = new StringBuilder();
			int count = spinner.getAdapter() == null ? 0 : spinner.getAdapter().getCount();
			// At most ten items listed: a spinner of 12 items ends its list with "... 12 items".
			for (int i = 0; i < count && i < 10; i++)
				items.append(i > 0 ? " | " : "").append(String.join(" ", texts(spinner.getAdapter().getView(i, null, spinner))));
			text = (spinner.getSelectedView() != null ? String.join(" ", texts(spinner.getSelectedView())) : "")
					+ "  [" + items + (count > 10 ? " | ... " + count + " items" : "") + "]";
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			kind = "list (" + (adapter == null ? 0 : adapter.getCount()) + " rows)";
		} else if (view instanceof LinearListView) {
			ListAdapter adapter = ((LinearListView) view).getAdapter();
			kind = "list (" + (adapter == null ? 0 : adapter.getCount()) + " rows)";
		} else if (view instanceof WebView) {
			kind = "web";
			text = webText((WebView) view);
		} else if (view instanceof ImageView) {
			if (view.hasOnClickListeners())
				kind = "image button";
			if (view.getContentDescription() != null)
				text = view.getContentDescription().toString();
		} else if (view.hasOnClickListeners()) {
			kind = "tap";
		}
		if (kind != null && !view.isEnabled())
			kind += " disabled";
		// Blank text is left out.
		if (text != null && text.trim().isEmpty())
			text = null;
		// A framework id (android:...) alone does not make a line; with a kind or a text it is
		// shown.
		boolean appId = id != null && !id.startsWith("android:");
		if (kind == null && text == null && !appId)
			return null;
		StringBuilder line = new StringBuilder();
		if (id != null)
			line.append(id);
		if (kind != null)
			line.append(line.length() > 0 ? " " : "").append(kind);
		if (text != null)
			line.append(line.length() > 0 ? " " : "").append(quote(text));
		// a field's error (a spinner's: on its selected row), which a device shows as a popup by the field
		CharSequence error = view instanceof AbsSpinner ? error(((AbsSpinner) view).getSelectedView())
				: view instanceof TextView ? ((TextView) view).getError() : null;
		if (error != null)
			line.append(" (error: ").append(quote(error.toString())).append(')');
		return line.toString();
	}

	private static CharSequence error(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getError();
		// The first error in the view's tree, depth first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CharSequence error = error(((ViewGroup) view).getChildAt(i));
			if (error != null)
				return error;
		}
		return null;
	}

	private static String webText(WebView web) {
		ShadowWebView shadow = Shadow.extract(web);
		String html = null;
		// Data loaded with a base URL first, then plain data, then a loaded URL (shown as the URL
		// itself).
		if (shadow.getLastLoadDataWithBaseURL() != null)
			html = shadow.getLastLoadDataWithBaseURL().data;
		else if (shadow.getLastLoadData() != null)
			html = shadow.getLastLoadData().data;
		else if (shadow.getLastLoadedUrl() != null)
			html = shadow.getLastLoadedUrl();
		// Tags and &nbsp; become spaces, runs of whitespace one space: "<h2>Hi</h2><p>there</p>"
		// gives "Hi there".
		return html == null ? null : html.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
	}

	private static String quote(String text) {
		// One line, at most 200 characters (then "..."), in quotes.
		String one = text.replace("\r", "").replace("\n", " / ").trim();
		if (one.length() > 200)
			one = one.substring(0, 200) + "...";
		return "\"" + one + "\"";
	}

	private static String idName(View view) {
		int id = view.getId();
		// An id with no package byte is not a resource id and has no name to look up.
		if (id == View.NO_ID || (id >>> 24) == 0)
			return null;
		try {
			Resources resources = view.getResources();
			String name = resources.getResourceEntryName(id);
			// Framework ids get the android: prefix, which matches and describe rely on.
			return "android".equals(resources.getResourcePackageName(id)) ? "android:" + name : name;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** Visible to the user: shown, not transparent, and on the screen sideways (below the fold counts: it scrolls). */
	private static boolean visible(View view) {
		if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f)
			return false;
		View root = view.getRootView();
		// A root not laid out yet: everything shown counts as visible.
		if (root.getWidth() == 0)
			return true;
		if ((view.getWidth() == 0 || view.getHeight() == 0) && !(view instanceof WebView)) // (no web engine: no size)
			return false;
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		int[] rootAt = new int[2];
		root.getLocationOnScreen(rootAt);
		// Only sideways: a view below the fold still counts (it scrolls), a pager's page beside
		// the current one does not. A width of at least 1 for a WebView, which has no size.
		return at[0] + Math.max(1, view.getWidth()) > rootAt[0] && at[0] < rootAt[0] + root.getWidth();
	}

	/** The visible texts (and content descriptions) under a view. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collectTexts(view, out);
		return out;
	}

	private static void collectTexts(View view, List<String> out) {
		// Only the visibility is checked here, not alpha or place.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty())
				out.add(text);
		} else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
			out.add(view.getContentDescription().toString());
		}
		// A nested list's rows are its own, not this view's.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), out);
		}
	}

	private static String toastText(Toast toast) {
		ShadowToast shadow = Shadow.extract(toast);
		// Read from the shadow's field, where a toast made from text keeps it.
		String text = ReflectionHelpers.getField(shadow, "text");
		// A toast with its own view: the texts in that view.
		if (text == null && toast.getView() != null)
			text = String.join(" ", texts(toast.getView()));
		return text;
	}

	private static String notificationText(Notification notification) {
		CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
		CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		// "title: text"; either may be missing.
		return (title != null ? title + ": " : "") + (text != null ? text : "");
	}

	private String describeOutside(Intent intent) {
		String label = String.valueOf(app.getApplicationInfo().loadLabel(pm));
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			return "[system dialog] Allow " + label + " to use " + String.join(", ",
					intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + "?  (grant | deny)";
		}
		if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()))
			return "[system dialog] " + label + " wants to turn on Bluetooth  (bluetooth on | bluetooth off)";
		if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(intent.getAction()))
			return "[settings] Location  (location on | location off, back returns to the app)";
		return "[outside the app] " + describe(intent) + "  (back returns to the app)";
	}

	private static String describe(Intent intent) {
		Intent shown = intent;
		StringBuilder out = new StringBuilder();
		// A chooser is described by the intent it offers.
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
			shown = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			out.append("choose an app for: ");
		}
		out.append(shown.getAction() != null ? shown.getAction() : String.valueOf(shown.getComponent()));
		if (shown.getData() != null)
			out.append(' ').append(shown.getData());
		if (shown.getType() != null)
			out.append(" (").append(shown.getType()).append(')');
		if (shown.getStringExtra(Intent.EXTRA_SUBJECT) != null)
			out.append(" subject ").append(quote(shown.getStringExtra(Intent.EXTRA_SUBJECT)));
		if (shown.getStringExtra(Intent.EXTRA_TEXT) != null)
			out.append(" text ").append(quote(shown.getStringExtra(Intent.EXTRA_TEXT)));
		return out.toString();
	}

	/** The dialogs open over the top activity, the latest first. */
	private List<Dialog> dialogs() {
		List<Dialog> out = new ArrayList<>();
		Activity activity = activity();
		if (activity == null)
			return out;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only showing dialogs owned by the app's activity on the screen; add(0) reverses the
			// order they were shown in.
			if (dialog.isShowing() && owner(dialog) == activity)
				out.add(0, dialog);
		}
		return out;
	}

	private static Activity owner(Dialog dialog) {
		Context context = dialog.getContext();
		// Down through wrappers (a themed context) to the activity; otherwise the owner activity
		// set on the dialog.
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		return context instanceof Activity ? (Activity) context : dialog.getOwnerActivity();
	}

	// ---------------------------------------------------------------------------------------------- finding and clicking

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		// Dialogs before the activity: among views of equal reach, a dialog's comes first.
		for (Dialog dialog : dialogs())
			roots.add(dialog.getWindow().getDecorView());
		Activity activity = activity();
		if (activity != null)
			roots.add(activity.getWindow().getDecorView());
		return roots;
	}

	/**
	 * The n-th visible view with that text (exactly), else id, else text (any case); with idOnly, by id or hint. Views
	 * in the window that a finger reaches come first, then those to scroll to, then those that something covers.
	 */
	private View find(String name, int nth, boolean idOnly) {
		// Pass 0: the exact text; pass 1: the id; pass 2: the text in any case. idOnly skips pass
		// 0 and matches by id, then by hint in any case.
		for (int pass = idOnly ? 1 : 0; pass < 3; pass++) {
			List<View> found = new ArrayList<>();
			for (View root : roots())
				collect(root, name, pass, idOnly, found);
			// List.sort is stable: within the same reach, dialogs and tree order keep their
			// places.
			found.sort(Comparator.comparingInt(Host::reach));
			// The count is per pass: matches from two passes never add up to the n.
			if (found.size() >= nth)
				return found.get(nth - 1);
		}
		return null;
	}

	/** 0: a finger at the middle of the view reaches it (or a view inside it, or a view it is in); 1: out of the window; 2: covered. */
	private static int reach(View view) {
		Rect shown = new Rect();
		// No part in the window: out of it.
		if (!view.getGlobalVisibleRect(shown))
			return 1;
		View hit = hit(view.getRootView(), shown.centerX(), shown.centerY());
		// Nothing at its middle takes touches: counted as reached.
		if (hit == null)
			return 0;
		// The touch lands on the view or a view inside it.
		for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == view)
				return 0;
		}
		// The view is inside the one that takes the touch, as a text inside a clickable row.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == hit)
				return 0;
		}
		return 2;
	}

	/** The view that takes a touch at that point of the window: the topmost one (drawn last) that takes touches. */
	private static View hit(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// From the last child, drawn on top, to the first.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				Rect shown = new Rect();
				if (visible(child) && child.getGlobalVisibleRect(shown) && shown.contains(x, y)) {
					View taker = hit(child, x, y);
					if (taker != null)
						return taker;
				}
			}
		}
		// A list takes touches for its rows even when not clickable itself.
		return view.isClickable() || view.isLongClickable() || view instanceof AdapterView ? view : null;
	}

	private static void collect(View view, String name, int pass, boolean idOnly, List<View> found) {
		if (!visible(view))
			return;
		if (matches(view, name, pass, idOnly))
			found.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), name, pass, idOnly, found);
		}
	}

	private static boolean matches(View view, String name, int pass, boolean idOnly) {
		if (pass == 1) {
			String id = idName(view);
			// A bare name also matches the framework id: "list" finds android:list.
			return id != null && (id.equals(name) || id.equals("android:" + name));
		}
		CharSequence text = null;
		// A field is never found by what was typed in it, only by its hint, and that only with
		// idOnly.
		if (view instanceof EditText)
			text = idOnly ? ((EditText) view).getHint() : null;
		else if (view instanceof TextView && !idOnly)
			text = ((TextView) view).getText();
		// No text: the content description, as for an image.
		if ((text == null || text.length() == 0) && !idOnly)
			text = view.getContentDescription();
		if (text == null)
			return false;
		String value = text.toString().trim();
		return pass == 0 ? value.equals(name) : value.equalsIgnoreCase(name);
	}

	/** A row of a visible list that is off the screen: scrolls to it and returns the view inside it to tap. */
	private View findInRows(String name, int nth) {
		// The n counts matching rows across every list, not views inside them.
		int count = 0;
		for (View root : roots()) {
			List<AdapterView<?>> lists = new ArrayList<>();
			collectLists(root, lists);
			for (AdapterView<?> list : lists) {
				Adapter adapter = list.getAdapter();
				int first = list.getFirstVisiblePosition();
				int last = list.getChildCount() > 0 ? list.getLastVisiblePosition() : -1;
				for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
					// Laid-out rows are left to find, which has already looked at them.
					if (position >= first && position <= last)
						continue;
					if (!contains(adapter.getView(position, null, list), name))
						continue;
					if (++count < nth)
						continue;
					View row = showRow(list, position);
					// In the row now shown, the matching view by the same passes; else the row
					// itself.
					for (int pass = 0; pass < 3; pass++) {
						List<View> found = new ArrayList<>();
						collect(row, name, pass, false, found);
						if (!found.isEmpty())
							return found.get(0);
					}
					return row;
				}
			}
		}
		return null;
	}

	private static boolean contains(View view, String name) {
		if (view.getVisibility() != View.VISIBLE)
			return false;
		for (int pass = 0; pass < 3; pass++) {
			if (matches(view, name, pass, false))
				return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (contains(group.getChildAt(i), name))
					return true;
			}
		}
		return false;
	}

	private static void collectLists(View view, List<AdapterView<?>> lists) {
		if (!visible(view))
			return;
		if (view instanceof AdapterView && !(view instanceof AbsSpinner))
			lists.add((AdapterView<?>) view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectLists(group.getChildAt(i), lists);
		}
	}

	/** Scrolls the list to the row (as the user would) and returns the row's view. */
	private View showRow(AdapterView<?> list, int position) {
		// A list with no children is not laid out, so it is scrolled too, whatever its positions
		// say.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition() || list.getChildCount() == 0) {
			list.setSelection(position);
			// The layout after setSelection puts the row among the children.
			settle();
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			throw new Refused("row " + position + " of the list is not on the screen");
		return row;
	}

	/** The position of an item by its text (or its toString), else by its index. */
	private static int position(Adapter adapter, ViewGroup parent, String item) {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// By the row's texts or the item's toString first: choose "3" takes an item showing 3
			// before the item at index 3.
			if (texts(adapter.getView(i, null, parent)).contains(item) || item.equals(String.valueOf(adapter.getItem(i))))
				return i;
		}
		// Else a number below the count is the index.
		if (item.matches("\\d+") && Integer.parseInt(item) < count)
			return Integer.parseInt(item);
		throw new Refused("no item \"" + item + "\" among " + count);
	}

	/**
	 * A finger's tap at the middle of the view (scrolled into the window first if it is below the fold), through its
	 * window as Android delivers it; a view that can't be brought into the window is clicked.
	 */
	private void touch(View view) {
		Rect shown = new Rect();
		if (!view.getGlobalVisibleRect(shown)) {
			// Scrolled without animation, then laid out.
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			settle();
		}
		View root = view.getRootView();
		// Still not in the window, detached, or in a window not laid out: clicked instead of
		// touched.
		if (!view.isAttachedToWindow() || !view.getGlobalVisibleRect(shown) || root.getWidth() == 0) {
			click(view);
			return;
		}
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY());
		// The finger lifts after 50 ms, well under the long-press timeout: a tap.
		looper.idleFor(Duration.ofMillis(50));
		touch(root, down, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY());
	}

	/** A click on the view: the nearest view that takes it, from the view up (click listener, list row, clickable). */
	private static void click(View view) {
		for (View v = view; v != null; ) {
			ViewParent parent = v.getParent();
			// A listener takes the click; a disabled view with one swallows it.
			if (v.hasOnClickListeners()) {
				if (v.isEnabled())
					v.performClick();
				return;
			}
			if (parent instanceof LinearListView) {
				LinearListView list = (LinearListView) parent;
				int position = list.indexOfChild(v);
				// The item's id from the adapter, else the position.
				list.performItemClick(v, position, list.getAdapter() == null ? position : list.getAdapter().getItemId(position));
				return;
			}
			if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				if (position != AdapterView.INVALID_POSITION) {
					// A disabled list or row takes the click and does nothing.
					if (list.isEnabled() && (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(position)))
						list.performItemClick(v, position, list.getItemIdAtPosition(position));
					return;
				}
			}
			if (v.isClickable()) {
				if (v.isEnabled())
					v.performClick();
				return;
			}
			v = parent instanceof View ? (View) parent : null;
		}
		// Nothing on the way up took it: the view's own performClick.
		view.performClick();
	}

	private boolean tapNotification(String name) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : shadowOf(manager).getActiveNotifications()) {
			Notification notification = n.getNotification();
			CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
			CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
			// Found by "title: text", by the title, or by the text.
			if (!name.equals(notificationText(notification)) && !name.equals(String.valueOf(title)) && !name.equals(String.valueOf(text)))
				continue;
			// An auto-cancel notification is removed before its intent is sent, as a tap in the
			// shade does.
			if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				manager.cancel(n.getTag(), n.getId());
			if (notification.contentIntent != null) {
				try {
					// What it starts is picked up by the settle that follows the tap.
					notification.contentIntent.send();
				} catch (PendingIntent.CanceledException e) {
					throw new IllegalStateException(e);
				}
			}
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------- the task

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private void mark() {
		toastMark = shadowOf(app).getShownToasts().size();
	}

	private static long now() {
		return Instant.now().toEpochMilli();
	}

	/** Runs the main looper, with the clock moving, until it and the background work have been quiet for a while. */
	private void settle() {
		long begin = now();
		long quiet = begin;
		// The clock starts at now: time that passed since the last action is not played on the
		// looper.
		clock = begin;
		while (true) {
			long t = now();
			if (t - begin > TIMEOUT_MS) {
				// Gives up without failing; the caller goes on with the app as it is.
				System.out.println("[host] still busy after " + TIMEOUT_MS / 1000 + " s");
				return;
			}
			// The looper advances by the real time since the last round, so delayed work comes due
			// as on a device: a 10 ms sleep runs what fell due in those 10 ms.
			looper.idleFor(Duration.ofMillis(Math.max(0, t - clock)));
			clock = t;
			// Something started or finished: handled at once, and the quiet period starts over.
			if (handleStarts()) {
				quiet = now();
				continue;
			}
			t = now();
			if (busy())
				quiet = t;
			else if (t - quiet >= QUIET_MS && looper.isIdle())
				return;
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Work on threads other than the main one: the AsyncTask pool, or a thread that runs (not one waiting). */
	private boolean busy() {
		// IntentService work still queued or running.
		if (!serviceWork.isEmpty())
			return true;
		Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
		if (pool instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
			if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())
				return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread thread = e.getKey();
			// Threads that wait (blocked or sleeping) don't count, nor this one, nor those alive
			// before the host.
			if (thread == Thread.currentThread() || baseline.contains(thread) || thread.getState() != Thread.State.RUNNABLE)
				continue;
			StackTraceElement[] frames = e.getValue();
			if (frames.length == 0)
				continue;
			String method = frames[0].getMethodName();
			String type = frames[0].getClassName();
			// (a selector waits in EPoll.wait: a server started after the host, waiting for a request)
			if (type.startsWith("sun.nio.ch.") && (method.contains("poll") || method.contains("Wait") || method.equals("wait") || method.contains("accept") || method.contains("select")))
				continue;
			// A server's accept loop and the JVM's reference handler wait while runnable.
			if (method.contains("accept") || method.equals("waitForReferencePendingList"))
				continue;
			return true;
		}
		return false;
	}

	/** Takes what the app started (activities, services) and what finished; true when there was something. */
	private boolean handleStarts() {
		boolean acted = false;
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		// Each one is taken from both of the shadow's queues, so the plain one keeps no leftover;
		// add(0) reverses the order they are taken in.
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			started.add(0, next);
		}
		// All of them get the same caller: the top before any is launched.
		Entry caller = top();
		for (ShadowActivity.IntentForResult s : started) {
			launch(s.intent, s.requestCode, caller);
			acted = true;
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			runService(service);
			acted = true;
		}
		// Done work in order, oldest first; the service is destroyed after its intent, as an
		// IntentService stops itself. A failure in onHandleIntent is thrown to the caller of the
		// action.
		while (!serviceWork.isEmpty() && serviceWork.get(0).isDone()) {
			try {
				serviceWork.remove(0).get().destroy();
			} catch (ExecutionException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			acted = true;
		}
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			// A stopped service of another package names no class: nothing to destroy.
			ServiceController<? extends Service> controller = services.remove(serviceClass(service));
			if (controller != null)
				controller.destroy();
			acted = true;
		}
		// A copy of the names, since finished ones are removed in the loop.
		for (String name : new ArrayList<>(services.keySet())) {
			ServiceController<? extends Service> controller = services.get(name);
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				services.remove(name);
				controller.destroy();
				acted = true;
			}
		}
		// One finishing activity at a time, from the top; true makes settle come back for the
		// next.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity != null && e.activity.isFinishing()) {
				finish(e);
				return true;
			}
		}
		return acted;
	}

	/** Starts an activity as Android would: the manifest's launch mode and the intent's flags decide the instance. */
	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode, Entry caller) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo resolved = pm.resolveActivity(intent, 0);
			// An implicit intent counts as the app's only when it resolves to one of the app's own
			// activities.
			if (resolved != null && resolved.activityInfo != null && pkg.equals(resolved.activityInfo.packageName))
				component = new ComponentName(pkg, resolved.activityInfo.name);
		}
		ActivityInfo info = null;
		if (component != null && pkg.equals(component.getPackageName())) {
			try {
				info = pm.getActivityInfo(component, 0);
			} catch (PackageManager.NameNotFoundException e) {
				info = null;
			}
		}
		// Anything not the app's own becomes a screen outside the app.
		if (info == null || PAYPAL_PAYMENT.equals(info.name)) {
			// another app or the system (or PayPal's payment screen): a screen over the app until back (or the command that answers it)
			Entry outside = new Entry();
			outside.intent = intent;
			outside.caller = caller;
			outside.requestCode = requestCode;
			// The permission and Bluetooth requests float: the activity below is paused, not
			// stopped.
			outside.floating = BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())
					|| PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction());
			switchTo(outside, new ArrayList<>(), null);
			return;
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(info.name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no class for the manifest's activity " + info.name, e);
		}
		int flags = intent.getFlags();
		int mode = info.launchMode;
		// singleTop by the manifest or by the intent's flag.
		boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		Entry existing = find(type);
		Entry top = top();
		List<Entry> leaving = new ArrayList<>();
		// singleTask, singleInstance, or CLEAR_TOP with singleTop: the existing one stays, those
		// above it go, and it gets the intent through onNewIntent.
		if (existing != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
				|| ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && singleTop))) {
			leaving.addAll(stack.subList(stack.indexOf(existing) + 1, stack.size()));
			switchTo(existing, leaving, intent);
			return;
		}
		// CLEAR_TOP alone: the existing one goes with those above it and a new one is made; with A
		// > B > C, starting A so leaves a new A alone.
		if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			leaving.addAll(stack.subList(stack.indexOf(existing), stack.size()));
		} else if (top != null && top.activity != null && top.activity.getClass() == type && singleTop) {
			switchTo(top, leaving, intent);
			return;
		}
		Entry entry = new Entry();
		entry.intent = intent;
		entry.caller = caller;
		entry.requestCode = requestCode;
		entry.controller = Robolectric.buildActivity(type, intent);
		entry.activity = entry.controller.get();
		switchTo(entry, leaving, null);
	}

	private Entry find(Class<?> type) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			// An instance that is finishing is never reused.
			if (e.activity != null && e.activity.getClass() == type && !e.activity.isFinishing())
				return e;
		}
		return null;
	}

	/** An activity of the app finished: the one below comes back (with the result, if it asked for one). */
	private void finish(Entry entry) {
		List<Entry> leaving = new ArrayList<>();
		leaving.add(entry);
		// The top: the one below comes up. Below the top: taken out quietly, its result kept for
		// its caller.
		if (entry == top()) {
			switchTo(below(entry), leaving, null);
		} else {
			keepResult(entry);
			stack.remove(entry);
			destroy(entry);
		}
	}

	/** Closes a screen outside the app, which gives its answer to the activity that opened it. */
	private void close(Entry outside) {
		List<Entry> leaving = new ArrayList<>();
		leaving.add(outside);
		if (outside == top()) {
			switchTo(below(outside), leaving, null);
		} else {
			// Not the top: removed without bringing anything up.
			keepResult(outside);
			stack.remove(outside);
		}
	}

	private Entry below(Entry entry) {
		int i = stack.indexOf(entry);
		// Null at the root: switchTo(null) leaves the task empty, the app closed.
		return i > 0 ? stack.get(i - 1) : null;
	}

	/**
	 * Makes target the resumed top as Android orders it: the current top pauses; target comes up (created, or restarted
	 * with its results and the new intent); then the screen it covers stops and the leaving ones are destroyed.
	 */
	private void switchTo(Entry target, List<Entry> leaving, Intent newIntent) {
		Entry previous = null;
		for (Entry e : stack) {
			if (e.resumed)
				previous = e;
		}
		// The same target with no new intent: nothing pauses. With a new intent it pauses first,
		// as onNewIntent comes to a paused activity.
		if (previous != null && (previous != target || newIntent != null))
			pause(previous);
		// Results are kept before the target comes up, which delivers them.
		for (Entry e : leaving)
			keepResult(e);
		stack.removeAll(leaving);
		if (target != null) {
			if (!stack.contains(target))
				stack.add(target);
			bringUp(target, newIntent);
		}
		// The covered screen stops after the target is up, unless the target floats or the covered
		// one is leaving (destroyed below).
		if (previous != null && previous != target && !leaving.contains(previous) && (target == null || !target.floating))
			stop(previous);
		// Leaving screens are destroyed last, after the new top has resumed.
		for (Entry e : leaving)
			destroy(e);
	}

	private void bringUp(Entry e, Intent newIntent) {
		if (e.activity == null) {
			// A screen outside the app has no lifecycle: it is only marked resumed.
			e.resumed = true;
			return;
		}
		if (!e.created) {
			e.controller.create();
			e.created = true;
			// An activity that finishes in onCreate goes no further; handleStarts then finishes
			// it.
			if (e.activity.isFinishing())
				return;
			e.controller.start().postCreate(null);
			e.started = true;
			// visible() attaches the window, so views lay out and take touches.
			e.controller.resume().visible().topActivityResumed(true);
			e.resumed = true;
			return;
		}
		if (e.stopped) {
			e.controller.restart();
			e.stopped = false;
		}
		// Results before the new intent and the resume, in that order.
		deliverResults(e);
		if (newIntent != null)
			e.controller.newIntent(newIntent);
		if (!e.resumed) {
			e.controller.resume().topActivityResumed(true);
			e.resumed = true;
		}
	}

	private void pause(Entry e) {
		if (!e.resumed)
			return;
		e.resumed = false;
		if (e.activity != null)
			e.controller.topActivityResumed(false).pause();
	}

	private void stop(Entry e) {
		if (e.activity == null || !e.started || e.stopped)
			return;
		e.stopped = true;
		// State is saved only for an activity that is not finishing, before it stops.
		if (!e.activity.isFinishing())
			e.controller.saveInstanceState(new Bundle());
		e.controller.stop();
	}

	private void destroy(Entry e) {
		// Paused and marked finishing first, so stop saves no state for it.
		pause(e);
		if (e.activity == null || !e.created)
			return;
		if (!e.activity.isFinishing())
			e.activity.finish();
		stop(e);
		e.controller.destroy();
	}

	/** The result of a leaving screen, kept for its caller until the caller comes back. */
	private void keepResult(Entry e) {
		// No result when nobody asked (requestCode < 0), or when the caller is gone or is outside
		// the app.
		if (e.caller == null || e.requestCode < 0 || !stack.contains(e.caller) || e.caller.activity == null)
			return;
		Result result = new Result();
		result.request = e.intent;
		result.requestCode = e.requestCode;
		// An app activity's result is what it set; an outside screen's is its answer.
		if (e.activity != null && e.created) {
			ShadowActivity shadow = shadowOf(e.activity);
			result.code = shadow.getResultCode();
			result.data = shadow.getResultIntent();
		} else {
			result.code = e.answer;
			result.data = e.answerData;
		}
		e.caller.results.add(result);
		e.requestCode = -1;
	}

	private void deliverResults(Entry e) {
		List<Result> results = new ArrayList<>(e.results);
		e.results.clear();
		for (Result r : results) {
			String who = null;
			int requestCode = r.requestCode;
			// The instrumentation kept, per request intent, the target and the request code it was
			// sent with (a fragment's, for one); the result goes back with them so it reaches that
			// target.
			Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
			Map<?, ?> targets = ReflectionHelpers.getField(instrumentation, "intentRequestCodeMap");
			Object target = targets.get(new Intent.FilterComparison(r.request));
			if (target != null) {
				who = ReflectionHelpers.getField(target, "target");
				requestCode = ReflectionHelpers.<Integer>getField(target, "requestCode");
			}
			shadowOf(e.activity).internalCallDispatchActivityResult(who, requestCode, r.code, r.data);
		}
	}

	// ---------------------------------------------------------------------------------------------- services

	private String serviceClass(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo resolved = pm.resolveService(intent, 0);
			if (resolved != null && resolved.serviceInfo != null)
				component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
		}
		// Null for a service of another package.
		return component != null && pkg.equals(component.getPackageName()) ? component.getClassName() : null;
	}

	/** Runs a started service: an IntentService handles the intent on its worker thread and ends; another service gets onStartCommand. */
	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		String name = serviceClass(intent);
		if (name == null) {
			System.out.println("[host] a service outside the app was started: " + intent);
			return;
		}
		// Not run: see PAYPAL_SERVICE.
		if (name.equals(PAYPAL_SERVICE))
			return;
		Class<?> type;
		try {
			type = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no class for the service " + name, e);
		}
		if (IntentService.class.isAssignableFrom(type)) {
			// Created on the main thread; only onHandleIntent runs on the worker.
			IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create();
			serviceWork.add(serviceWorker.submit(() -> {
				// By reflection, since onHandleIntent is protected.
				ReflectionHelpers.callInstanceMethod(IntentService.class, service.get(), "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
				return service;
			}));
			return;
		}
		ServiceController<? extends Service> controller = services.get(name);
		// One instance per class, kept while it runs: later starts reach the same one.
		if (controller == null) {
			controller = Robolectric.buildService((Class<? extends Service>) type, intent).create();
			services.put(name, controller);
		}
		// Start ids count up from 1 across all services.
		controller.withIntent(intent).startCommand(0, ++serviceStarts);
	}
}
