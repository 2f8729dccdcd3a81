/*
 * Checks JSONServerHelper and ServerHelper requests end to end against a local HTTP server. For
 * each request the server writes one line into seen with the method, URI, Content-Type, X-Token
 * header and body, so one string comparison covers everything that was sent. Its path-based
 * replies decide which listener callback runs. The shared listener stores a result, or an error
 * message and code; tests reset result or code before each new call and wait on the field that the
 * expected callback sets.
 */
package ralrotra.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class ServerHelperTest extends LibraryTest {

	private HttpServer server;
	private String seen;
	private String result, error;
	/**
	 * -1 means onError has not run; 0 is a real code, the one reported for a refused connection.
	 */
	private int code = -1;

	private final JSONServerListener listener = new JSONServerListener() {
		@Override
		public void onResult(String r) {
			result = r;
		}

		@Override
		public void onError(String msg, int c) {
			error = msg;
			code = c;
		}
	};

	/** The server notes what arrived; /missing answers 404 with a body, /broken 500 without. */
	@Before
	public void start() throws Exception {
		server = server(ex -> {
			// A header that is not sent shows as null and an empty body as [].
			seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type")
					+ " " + ex.getRequestHeaders().getFirst("X-Token") + " [" + body(ex) + "]";
			String path = ex.getRequestURI().getPath();
			if (path.equals("/missing"))
				respond(ex, 404, "{\"error\":\"no such item\"}".getBytes());
			else if (path.equals("/broken"))
				respond(ex, 500, new byte[0]);
			else
				respond(ex, 200, "{\"status\":\"ok\"}".getBytes());
		});
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void requestsArriveWithParametersHeadersAndBody() throws Exception {
		// Insertion order is kept so that the query string can be compared exactly.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("q", "shoes");
		params.put("page", "2");
		params.put("brand", "Dolce & Gabbana");
		new JSONServerHelper().sendRequest(url(server, "/search"), null, "GET",
				Collections.singletonMap("X-Token", "abc"), params, listener);
		await(() -> result != null);
		assertEquals("{\"status\":\"ok\"}", result);
		// Parameters go into the query in insertion order and form-encoded, with each space as +
		// and the ampersand as %26; the GET still carries the JSON content type and an empty body.
		assertEquals("GET /search?q=shoes&page=2&brand=Dolce+%26+Gabbana application/json abc []", seen);

		// a POST carries its body with its content type
		result = null;
		new JSONServerHelper().sendRequest(url(server, "/cart"), "{\"id\":7}", "POST", listener);
		await(() -> result != null);
		// Without a header map no X-Token arrives, so it shows as null.
		assertEquals("POST /cart application/json null [{\"id\":7}]", seen);

		result = null;
		// ServerHelper takes the content type as an argument and sends the body unchanged.
		new ServerHelper().sendRequest(url(server, "/login"), "a=1&b=2",
				ServerHelper.X_WWW_FORM_URLENCODED_CONTENT, "POST", listener);
		await(() -> result != null);
		assertEquals("POST /login application/x-www-form-urlencoded null [a=1&b=2]", seen);
	}

	@Test
	public void failuresReachOnErrorWithTheirCode() throws Exception {
		new JSONServerHelper().sendRequest(url(server, "/missing"), null, "GET", listener);
		await(() -> code != -1);
		assertEquals(404, code);
		// A 404 passes the response body on as the message.
		assertEquals("{\"error\":\"no such item\"}", error);

		code = -1;
		new JSONServerHelper().sendRequest(url(server, "/broken"), null, "GET", listener);
		await(() -> code != -1);
		assertEquals(500, code);
		// With an empty body, the 500 message is the HTTP reason phrase.
		assertEquals("Internal Server Error", error);

		code = -1;
		new JSONServerHelper().sendRequest(refusingUrl(), null, "GET", listener);
		await(() -> code != -1);
		// A refused connection reaches onError with code 0 and a message whose text is not fixed.
		assertEquals(0, code);
		assertNotNull(error);
	}

	@Test
	public void twoCallsOnOneHelperEachAnswerTheirOwnListener() throws Exception {
		String[] first = new String[1];
		JSONServerHelper helper = new JSONServerHelper();
		helper.sendRequest(url(server, "/missing"), null, "GET", new JSONServerListener() {
			@Override
			public void onResult(String r) {
				first[0] = r;
			}

			@Override
			public void onError(String msg, int c) {
				first[0] = c + " " + msg;
			}
		});
		// Both requests go out before either answer is awaited, so each must keep its own listener
		// on the same helper.
		helper.sendRequest(url(server, "/search"), null, "GET", listener);
		await(() -> first[0] != null && result != null);
		assertEquals("404 {\"error\":\"no such item\"}", first[0]);
		assertEquals("{\"status\":\"ok\"}", result);
		// The shared listener never saw the 404, so code is still -1.
		assertEquals(-1, code);
	}
}
