/*
 * The server counts each request and answers /catalogue.pdf with fixed bytes and a Last-Modified
 * header, and any other path with 404. The test itself is the download observer. download
 * registers it, starts a download into the activity's external files folder and waits until either
 * downloaded or error is set. modifiedDate does the same with a date observer. The tests cover a
 * fresh download, reuse of a file already on disk, an HTTP error and a failed copy.
 */
package ralrotra.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import ralrotra.common.LibraryTest;

/** FileDownloader and AsyncGetModifiedDate against a local server. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest extends LibraryTest implements FileDownloaderObserver {

	private static final byte[] DATA = "%PDF-1.4 catalogue".getBytes();
	private HttpServer server;
	/**
	 * Counts requests, so a reused file can be shown to cost no second request.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private Activity activity;
	private File downloaded;
	private String error;
	/**
	 * Boxed, so that null means no answer yet, while -1 is a real answer meaning failure.
	 */
	private Long modified;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = server(ex -> {
			hits.incrementAndGet();
			if (ex.getRequestURI().getPath().equals("/catalogue.pdf")) {
				ex.getResponseHeaders().add("Last-Modified", "Wed, 21 Oct 2015 07:28:00 GMT");
				respond(ex, 200, DATA);
			} else {
				respond(ex, 404, "not here".getBytes());
			}
		});
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Override
	public void onFileDownloaded(File file) {
		downloaded = file;
	}

	@Override
	public void onFileDownloadError(String e) {
		error = e;
	}

	@Override
	public void onFileDownloadCancelled() {
	}

	private void download(String path, String name) throws Exception {
		FileDownloader downloader = new FileDownloader(activity);
		downloader.registerObserver(this);
		downloader.download(url(server, path), name, "Downloading");
		// Waits for either callback so that a failure does not hang; the fields must be null
		// before each call.
		await(() -> downloaded != null || error != null);
	}

	@Test
	public void downloadsAFileUnderItsName() throws Exception {
		download("/catalogue.pdf", "catalogue.pdf");
		assertEquals(new File(activity.getExternalFilesDir(null), "catalogue.pdf"), downloaded);
		assertArrayEquals(DATA, Files.readAllBytes(downloaded.toPath()));

		// a file already there is handed back without asking the server
		downloaded = null;
		download("/catalogue.pdf", "catalogue.pdf");
		// There is still one request after two downloads, because the second was served from the
		// file on disk.
		assertEquals(1, hits.get());
		assertArrayEquals(DATA, Files.readAllBytes(downloaded.toPath()));
	}

	@Test
	public void httpErrorReportsAndLeavesNoFile() throws Exception {
		download("/gone.pdf", "gone.pdf");
		assertEquals("no data", error);
		assertEquals(null, downloaded);
		// The temporary copy is the name with a _TEMP_ prefix, here _TEMP_gone.pdf, and it must
		// not be left behind after an error.
		assertFalse(new File(activity.getExternalFilesDir(null), "_TEMP_gone.pdf").exists());
	}

	@Test
	public void aCopyThatFailsReportsOnlyTheError() throws Exception {
		// the download lands in the temporary folder, but the final one is not there to copy into
		new File(activity.getExternalFilesDir(null), "_TEMP_missing").mkdirs();
		// The name has a folder part, so the temporary path is _TEMP_missing/catalogue.pdf, which
		// can be written; the final folder missing does not exist, so the copy step fails.
		download("/catalogue.pdf", "missing/catalogue.pdf");
		assertEquals("copy_error", error);
		assertEquals(null, downloaded);
	}

	private void modifiedDate(String url) throws Exception {
		AsyncGetModifiedDate task = new AsyncGetModifiedDate();
		task.registerObserver(date -> modified = date);
		task.execute(url);
		await(() -> modified != null);
	}

	@Test
	public void readsLastModifiedOrMinusOneOnFailure() throws Exception {
		modifiedDate(url(server, "/catalogue.pdf"));
		// The header's time, as milliseconds since the epoch.
		assertEquals(1445412480000L, modified.longValue());

		modified = null;
		// A refused connection still calls the observer, with -1 rather than no answer.
		modifiedDate(refusingUrl());
		assertEquals(-1L, modified.longValue());
	}
}
