// Stand-in for the shop backend that MiNyServer calls (base_url) and for NearIt's backend (API_BASE_URL, under /nearit/): a small working HTTP server.
package ralrotra.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers every shop call (under /api/) inside the {status, data, error} envelope (HTTP 200, status false with a
 * message for a refused call), NearIt's calls (under /nearit/) with plain JSON, and serves the shipped images (img/)
 * and pages (pages/). A doubled slash in a path is taken as one. The caller is
 * the user named by the X-Customer header. Data: the classpath resource ralrotra/stubs/server/data.json, else the file
 * stubs/server/resources/ralrotra/stubs/server/data.json under the working directory.
 */
public class MiNyStubServer {

	private static final String TAG = "MiNyStubServer";
	private static final Logger LOG = Logger.getLogger(MiNyStubServer.class.getName());
	public static final int DEFAULT_PORT = 8089;
	private static final String RESOURCES = "ralrotra/stubs/server/";
	private static final String SHIPPED_BASE = "http://localhost:8089/";

	private final HttpServer server;
	private final StubState state;
	private volatile String refused;

	private MiNyStubServer(HttpServer server, StubState state) {
		this.server = server;
		this.state = state;
	}

	/** Starts the server on localhost at the port (0: any free port). */
	public static MiNyStubServer start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			String base = "http://localhost:" + server.getAddress().getPort() + "/";
			byte[] data = resource("data.json");
			if (data == null) throw new IOException("data.json not found");
			String json = new String(data, StandardCharsets.UTF_8).replace(SHIPPED_BASE, base);
			MiNyStubServer stub = new MiNyStubServer(server, new StubState(json));
			server.createContext("/", stub::handle);
			server.start();
			LOG.fine(TAG + " listening at " + base);
			return stub;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** From now on the shop call ("GET weekmostsoldproducts") is refused, until refuse(null). */
	public void refuse(String call) {
		refused = call;
	}

	/** Everything the server has kept (users, addresses, carts, orders, wishlists, visits, messages, NearIt data). */
	public synchronized ObjectNode snapshot() {
		return state.snapshot();
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = MiNyStubServer.class.getClassLoader().getResourceAsStream(RESOURCES + name);
		if (in == null) {
			File file = new File("stubs/server/resources/" + RESOURCES + name);
			if (!file.isFile()) return null;
			in = new FileInputStream(file);
		}
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return out.toByteArray();
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			// the raw request target: "//products/3" must not be read as an authority
			String target = ex.getRequestURI().toString();
			String query = "";
			int q = target.indexOf('?');
			if (q >= 0) {
				query = target.substring(q + 1);
				target = target.substring(0, q);
			}
			// the shop's calls live under api/ (base_url http://localhost:PORT/api/): the JDK server refuses a request
			// target that starts with "//", which a tag with a leading slash gives right after a bare host
			String path = target.replaceAll("/+", "/").replaceFirst("^/", "").replaceFirst("^api/", "");
			String method = ex.getRequestMethod();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			LOG.fine(method + " " + path + " " + body);
			if (path.startsWith("img/") || path.startsWith("pages/")) {
				String name = path.substring(path.indexOf('/') + 1);
				byte[] file = name.matches("[A-Za-z0-9_.-]+") && !name.contains("..") ? resource(path) : null;
				if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, path.startsWith("img/") ? "image/png" : "text/html; charset=utf-8", file);
			} else if (path.startsWith("nearit/")) {
				nearit(ex, method, path.substring("nearit/".length()), query, parse(body));
			} else {
				ObjectNode answer = StubState.MAPPER.createObjectNode();
				int code = 200;
				try {
					JsonNode data = shop(method, path, parse(body), ex.getRequestHeaders().getFirst("X-Customer"));
					if (data == null) {
						code = 404;
						throw new StubState.Failure("unknown call " + method + " " + path);
					}
					answer.put("status", true);
					answer.set("data", data);
				} catch (StubState.Failure f) {
					answer.put("status", false);
					answer.put("error", f.getMessage());
				}
				sendJson(ex, code, answer);
			}
		} catch (Exception e) {
			LOG.log(Level.FINE, "failed", e);
			ObjectNode answer = StubState.MAPPER.createObjectNode();
			answer.put("status", false);
			answer.put("error", String.valueOf(e));
			sendJson(ex, 500, answer);
		}
	}

	private static JsonNode parse(String body) throws StubState.Failure {
		if (body.trim().isEmpty()) return StubState.MAPPER.createObjectNode();
		try {
			return StubState.MAPPER.readTree(body);
		} catch (IOException e) {
			throw new StubState.Failure("bad request body");
		}
	}

	private StubState.Failure notLogged() {
		return new StubState.Failure("user not logged in");
	}

	/** The shop call's data, or null for an unknown call. */
	private JsonNode shop(String method, String path, JsonNode body, String customer) throws Exception {
		ObjectNode caller = state.userById(customer);
		String call = method + " " + path;
		if (call.equals(refused))
			throw new StubState.Failure("unavailable");
		switch (call) {
			case "POST v2/login":
			case "POST login":
				return state.login(body);
			case "POST signup":
				return state.signup(body);
			case "GET v2/categories":
				return state.categories();
			case "GET v2/news":
				return state.news();
			case "GET weekmostsoldproducts":
				return state.topSellers(caller);
			case "GET instagram":
				return state.instagram();
			case "GET countries":
				return state.countries();
			case "GET payments":
				return state.payments();
			case "GET otherinfo_arrays":
				return state.otherinfoArrays();
			case "GET storelocator":
				return state.stores();
			case "GET professionalstorelocator":
				return state.pros();
			case "POST contact":
				return state.contact(body, caller);
			default:
				break;
		}
		if (method.equals("GET") && path.startsWith("products/"))
			return state.productsOfCategory(path.substring("products/".length()), caller);
		if (method.equals("GET") && path.startsWith("product/"))
			return state.product(path.substring("product/".length()), caller);
		if (method.equals("GET") && path.startsWith("productssearch/"))
			return state.search(URLDecoder.decode(path.substring("productssearch/".length()), "UTF-8"), caller);
		if (method.equals("GET") && path.startsWith("states/"))
			return state.states(path.substring("states/".length()));
		if (method.equals("GET") && path.startsWith("fidelity/"))
			return state.fidelity(path.substring("fidelity/".length()));
		if (method.equals("GET") && path.startsWith("passwordrecovery/"))
			return state.passwordRecovery(URLDecoder.decode(path.substring("passwordrecovery/".length()).replace("+", "%2B"), "UTF-8"));
		boolean known = call.matches("(GET|DELETE) product_visits|GET wishlist|POST wishlist|DELETE wishlist/.+|POST cart"
				+ "|GET addresses|POST address|PUT address|GET carriers/.*|GET pointstouse|POST order|POST paypalinfo|GET orders"
				+ "|GET accountinfo|PUT editaccount|POST otherinfo");
		if (!known) return null;
		if (caller == null) throw notLogged();
		switch (call) {
			case "GET product_visits":
				return state.visits(caller);
			case "DELETE product_visits":
				return state.clearVisits(caller);
			case "GET wishlist":
				return state.wishlistItems(caller);
			case "POST wishlist":
				return state.wishlistAdd(caller, body);
			case "POST cart":
				return state.cart(caller, body);
			case "GET addresses":
				return state.addresses(caller);
			case "POST address":
				return state.addressAdd(caller, body);
			case "PUT address":
				return state.addressEdit(caller, body);
			case "GET pointstouse":
				return state.pointsToUse(caller);
			case "POST order":
				return state.order(caller, body);
			case "POST paypalinfo":
				return state.paypalInfo(caller, body);
			case "GET orders":
				return state.orders(caller);
			case "GET accountinfo":
				return state.userOut(caller);
			case "PUT editaccount":
				return state.editAccount(caller, body);
			case "POST otherinfo":
				return state.otherinfo(caller, body);
			default:
				break;
		}
		if (path.startsWith("wishlist/"))
			return state.wishlistRemove(caller, path.substring("wishlist/".length()));
		return state.carriers(caller, path.substring("carriers/".length()));
	}

	/** NearIt's calls: coupons of a profile, user data per profile, trackings. No envelope. */
	private void nearit(HttpExchange ex, String method, String path, String query, JsonNode body) throws IOException {
		String profile = null;
		for (String pair : query.split("&"))
			if (pair.startsWith("profile_id=")) profile = URLDecoder.decode(pair.substring("profile_id=".length()), "UTF-8");
		if (method.equals("GET") && path.equals("coupons") && profile != null) {
			sendJson(ex, 200, state.coupons(profile));
		} else if (method.equals("POST") && path.matches("profiles/[^/]+/data")) {
			sendJson(ex, 200, state.profileData(URLDecoder.decode(path.split("/")[1], "UTF-8"), body));
		} else if (method.equals("POST") && path.equals("trackings")) {
			sendJson(ex, 200, state.tracking(body));
		} else {
			ObjectNode error = StubState.MAPPER.createObjectNode();
			error.put("error", "unknown call " + method + " nearit/" + path);
			sendJson(ex, 404, error);
		}
	}

	private static void sendJson(HttpExchange ex, int code, JsonNode json) throws IOException {
		LOG.fine("-> " + code + " " + json);
		send(ex, code, "application/json; charset=utf-8", StubState.MAPPER.writeValueAsBytes(json));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
