package ralrotra.it.miny.start;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: the shop's server stand-in (unless one already answers at its port), then the app under Robolectric
 * with a console that reads commands from System.in (see Console and Host).
 */
public class Launcher {

	private static final String TAG = "Launcher";
	static final int PORT = 8089;
	private static final String SERVER = "ralrotra.stubs.server.MiNyStubServer";

	public static void main(String[] args) {
		// as the pom's surefire configuration
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		ensureServer(Launcher.class.getClassLoader());
		Result result = new JUnitCore().run(Console.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts the server stand-in, loaded by that loader, unless a server already answers at the port. */
	static void ensureServer(ClassLoader loader) {
		// Any listener on the port counts, so a server already running is reused and no second one
		// is started.
		if (answers())
			return;
		try {
			// start(int) is static, hence the null target; loading through the given loader picks
			// which copy of the class starts.
			Class.forName(SERVER, true, loader).getMethod("start", int.class).invoke(null, PORT);
		} catch (InvocationTargetException e) {
			// Reports the exception thrown by start itself rather than the reflective wrapper.
			throw new IllegalStateException("the server stand-in did not start", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no server stand-in " + SERVER, e);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			// A connection within 500 ms means a server answers; refusal or timeout falls through
			// to false.
			socket.connect(new InetSocketAddress("localhost", PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
