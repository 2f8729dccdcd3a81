package ralrotra.it.miny.jobs;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ralrotra.common.data.JSON;
import ralrotra.it.miny.AppData;
import ralrotra.it.miny.AppRouter;
import ralrotra.it.miny.activities.HeaderButtonsActivity;
import ralrotra.it.miny.fragments.CheckoutAddress;
import ralrotra.it.miny.net.MinyLoginHelper;
import ralrotra.it.miny.pojos.LoginRequest;
import ralrotra.it.miny.start.Host;
import ralrotra.it.miny.utils.AnalyticUtils;
import ralrotra.stubs.server.MiNyStubServer;

/**
 * What the job tests share: each test starts as a new process would (the app's statics afresh), with the server
 * stand-in on the app's port and the app started by a new user who does not give the location permission.
 */
public abstract class JobsBase {

	private static final String TAG = "JobsBase";
	protected static final int PORT = 8089;
	protected static final String MARIO = "mario.rossi@example.com";
	protected static final String GIULIA = "giulia.bianchi@example.com";
	protected static final String OFFLINE = "No connection to the server";

	protected MiNyStubServer server;
	protected Host host;

	@Before
	public void setUp() {
		// The statics are reset before the app starts, so the app never sees a previous test's
		// state.
		newProcess();
		start();
	}

	@After
	public void tearDown() {
		// server is null if start() failed before assigning it.
		if (server != null)
			server.stop();
		// Resetting again means the next test class also starts clean.
		newProcess();
	}

	/** The server, then the app as a new user starts it, who does not give the location permission. */
	protected void start() {
		server = startServer();
		host = Host.start();
		host.deny();
	}

	/** The app's statics as a new process starts them (Robolectric keeps them from one run to the next). */
	protected static void newProcess() {
		for (Field field : AppData.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Final fields are skipped because they can't be reassigned. SharedPreferences fields
			// are kept as they are.
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != SharedPreferences.class)
				ReflectionHelpers.setStaticField(AppData.class, field.getName(), null);
		}
		ReflectionHelpers.setStaticField(AppRouter.class, "currentSection", 0);
		ReflectionHelpers.setStaticField(CheckoutAddress.class, "useBillingAddressForDelivery", true);
		ReflectionHelpers.setStaticField(HeaderButtonsActivity.class, "newMessage", null);
		ReflectionHelpers.setStaticField(AnalyticUtils.class, "mLocalTracker", null);
	}

	/** The server stand-in on the app's port, once another run on this machine has let it go. */
	protected static MiNyStubServer startServer() {
		// 1200 retries at 100 ms each means waiting about two minutes for the port to free. The
		// last failure is rethrown.
		for (int tries = 0; ; tries++) {
			try {
				return MiNyStubServer.start(PORT);
			} catch (UncheckedIOException e) {
				if (tries == 1200)
					throw e;
				LockSupport.parkNanos(100_000_000L);
			}
		}
	}

	/** The login that an earlier session kept (MinyLoginHelper's store). */
	protected static void storeLogin(String email, String password) throws IOException {
		MinyLoginHelper.getLoginHelperMemory(RuntimeEnvironment.getApplication()).edit()
				.putString("request_string", JSON.encode(new LoginRequest(email, password))).commit();
	}

	/** The top activity made again from its saved state, as Android makes it on a rotation. */
	protected void recreate() {
		// Reaches into Host's activity stack to find the top entry.
		List<?> stack = ReflectionHelpers.getField(host, "stack");
		Object top = stack.get(stack.size() - 1);
		ActivityController<?> controller = ReflectionHelpers.getField(top, "controller");
		controller.recreate();
		// After recreate() the controller holds a new activity. The entry must point at it, or
		// later taps would go to the destroyed one.
		ReflectionHelpers.setField(top, "activity", controller.get());
		// Lets the rebuilt activity finish its work before the next step.
		ReflectionHelpers.callInstanceMethod(host, "settle");
	}

	protected void logIn(String email, String password) {
		host.type("email", email);
		host.type("password", password);
		host.tap("btn_login");
	}

	/** The address form's fields, for Mario Rossi. */
	protected void fillAddress(String alias, String fiscalCode, String address, String city, String zip) {
		host.type("txt_alias", alias);
		host.type("txt_name", "Mario");
		host.type("txt_surname", "Rossi");
		host.type("txt_fiscal_code", fiscalCode);
		host.type("txt_address", address);
		host.type("txt_city", city);
		host.type("txt_zip", zip);
	}

	protected void seen(String... texts) {
		// All texts are checked against one snapshot of the screen, and a failure prints the whole
		// screen.
		String screen = host.screen();
		for (String text : texts)
			assertTrue(text + " not in:\n" + screen, screen.contains(text));
	}

	/** The texts appear in the screen in that order. */
	protected static void assertInOrder(String screen, String... texts) {
		int at = 0;
		for (String text : texts) {
			// The search resumes after the previous match's end, so a repeated text must appear
			// again further on. An empty list of texts always passes.
			int found = screen.indexOf(text, at);
			assertTrue("\"" + text + "\" (in order) in:\n" + screen, found >= 0);
			at = found + text.length();
		}
	}
}
