/*
 * Tests UnZipper through its observer callbacks. The test registers itself as the observer,
 * records the path from onFileUnzipped or sets failed from onUnzipError, and unzip waits until one
 * of them has happened. The zips are written into a TemporaryFolder. A good zip must land in a
 * folder named after the zip without its extension. An entry with ../ must fail without writing
 * outside that folder, and non-zip bytes must fail without creating the folder.
 */
package ralrotra.common.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class UnZipperTest extends LibraryTest implements UnzipperObserver {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Null until success; together with failed it forms the condition that unzip waits on, so one
	 * of the two callbacks has to fire.
	 */
	private String unzipped;
	private boolean failed;

	@Override
	public void onFileUnzipped(String path) {
		unzipped = path;
	}

	@Override
	public void onUnzipError() {
		failed = true;
	}

	private File file(String name, byte[] zip) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), zip);
		return file;
	}

	private void unzip(File zip) throws Exception {
		UnZipper unZipper = new UnZipper();
		unZipper.registerObserver(this);
		unZipper.unzip(zip);
		await(() -> unzipped != null || failed);
	}

	@Test
	public void unzipsIntoAFolderNamedAfterTheZip() throws Exception {
		unzip(file("pass.zip", zip("pass.json", "{}", "images/logo.png", "PNG")));
		// pass.zip is expected to unpack into tmp/pass, the file name without .zip, and that
		// folder's absolute path is what onFileUnzipped reports.
		File dir = new File(tmp.getRoot(), "pass");
		assertEquals(dir.getAbsolutePath(), unzipped);
		assertEquals("{}", new String(Files.readAllBytes(new File(dir, "pass.json").toPath())));
		assertEquals("PNG", new String(Files.readAllBytes(new File(dir, "images/logo.png").toPath())));
	}

	@Test
	public void entryLeavingTheFolderIsAnError() throws Exception {
		unzip(file("evil.zip", zip("../outside.txt", "x")));
		assertTrue(failed);
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}

	@Test
	public void fileThatIsNotAZipIsAnError() throws Exception {
		unzip(file("notes.zip", "just some notes".getBytes()));
		assertTrue(failed);
		assertFalse(new File(tmp.getRoot(), "notes").exists());
	}
}
