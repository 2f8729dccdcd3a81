package ralrotra.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Base of the library tests: a plain Application instead of the app's, waiting for async work that
 * posts to the main looper, and a local HTTP server.
 */
@Config(application = Application.class)
public abstract class LibraryTest {

	/** Runs the main looper, with short sleeps, until done says so; fails after about 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// The looper is run before each check, so a callback posted during the wait is
			// delivered before done is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("callback did not arrive");
	}

	/** A started server on a free localhost port, answering every path through handler. */
	public static HttpServer server(HttpHandler handler) throws IOException {
		// Port 0 asks the system for a free port, and a backlog of 0 uses the default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A URL on a port where nothing listens. */
	public static String refusingUrl() throws IOException {
		// The port is freed when the socket closes, so nothing listens there afterwards. Another
		// process could still take it in between.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/x";
		}
	}

	public static void respond(HttpExchange ex, int code, byte[] body) throws IOException {
		// -1 tells HttpServer there is no body, while 0 would mean a chunked body of unknown
		// length.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static String body(HttpExchange ex) throws IOException {
		// The request body is read in full and decoded as UTF-8.
		return new String(ex.getRequestBody().readAllBytes(), "UTF-8");
	}

	/** A zip of the entries given as name, content (text or bytes), name, content... */
	public static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Entries come in pairs. An odd count throws ArrayIndexOutOfBoundsException on the
			// last name.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				// Anything that is not byte[] is cast to String, so other types throw
				// ClassCastException.
				out.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes("UTF-8"));
			}
		}
		// Read only after the try, because closing the stream writes the zip's central directory.
		return bytes.toByteArray();
	}

	public static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Nothing is drawn, so the image is all black and only its size matters.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return bytes.toByteArray();
	}
}
