/*
 * Checks that UploadQueue sends the requests handed to it by local broadcast, and keeps
 * undelivered ones for its next start. add wraps a POST to /track in a SimpleJSONRequest and
 * broadcasts it under add_request. The server records bodies while up is true, and otherwise
 * answers 503 and counts the refusal. Delivered bodies go into a thread-safe list because the
 * server thread writes it while the test thread reads it.
 */
package ralrotra.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest extends LibraryTest {

	private final List<String> delivered = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because the server thread reads up and writes refused, while the test thread does
	 * the opposite.
	 */
	private volatile boolean up = true;
	private volatile int refused;

	private void add(HttpServer server, String body) throws Exception {
		SimpleJSONRequest request = new SimpleJSONRequest(new URL(url(server, "/track")), body, "POST", null);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("add_request").putExtra("request", request));
	}

	@Test
	public void sendsAddedRequestsAndKeepsUndeliveredOnesAcrossARestart() throws Exception {
		HttpServer server = server(ex -> {
			String body = body(ex);
			if (up) {
				delivered.add(body);
				respond(ex, 200, new byte[0]);
			} else {
				refused++;
				respond(ex, 503, new byte[0]);
			}
		});
		try {
			// The same start intent is reused for both service instances.
			Intent start = new Intent().putExtra("timeout", 1).putExtra("app_name", "libtest");
			ServiceController<UploadQueue> first = Robolectric.buildService(UploadQueue.class, start).create().startCommand(0, 1);
			add(server, "{\"event\":\"open\"}");
			await(() -> delivered.size() == 1);

			// while the server is down the request stays queued, once however often it is added
			up = false;
			add(server, "{\"event\":\"cart\"}");
			add(server, "{\"event\":\"cart\"}");
			// Two refusals of the cart request are awaited; the final list expects that body
			// delivered once, so the second add must not have queued a copy.
			await(() -> refused >= 2);
			// The first service is destroyed while the cart request is still undelivered, so only
			// what survives the restart can send it.
			first.destroy();

			// a new start sends what the last one could not
			up = true;
			Robolectric.buildService(UploadQueue.class, start).create().startCommand(0, 1);
			await(() -> delivered.size() == 2);
			// only the running service takes what is added now
			add(server, "{\"event\":\"search\"}");
			await(() -> delivered.size() == 3);
			// two more rounds go by: nothing is sent twice
			Thread.sleep(2500);
			shadowOf(Looper.getMainLooper()).idle();
			// An exact list: each body once and in order, with nothing sent again.
			assertEquals(List.of("{\"event\":\"open\"}", "{\"event\":\"cart\"}", "{\"event\":\"search\"}"), delivered);
		} finally {
			server.stop(0);
		}
	}
}
