package ralrotra.common.zip;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ralrotra.common.ui.ULog;

/**
 * Unzips params[0] (X/name.zip) into the directory X/name, overwriting files already there. The
 * result is that directory's path, or null on failure; observers hear once, on the UI thread.
 */
public class UnzipTask extends AsyncTask<File, Void, String> {

	private static final String TAG = "UnzipTask";
	private Vector<UnzipperObserver> observers;

	public UnzipTask() {
		observers = new Vector<UnzipperObserver>();
	}

	@Override
	protected String doInBackground(File... params) {
		File zip = params[0];
		String name = zip.getName();
		// The match ignores case, so "Data.ZIP" gives "Data". Any other name is used whole.
		if (name.toLowerCase().endsWith(".zip"))
			name = name.substring(0, name.length() - 4);
		ZipInputStream input = null;
		try {
			File dir = new File(zip.getParentFile(), name);
			// The trailing separator stops a sibling such as X/name2 from passing the prefix check
			// for X/name.
			String dirPath = dir.getCanonicalPath() + File.separator;
			input = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			boolean any = false;
			while ((entry = input.getNextEntry()) != null) {
				any = true;
				File target = new File(dir, entry.getName());
				// an entry may not leave the target directory ("../x")
				if (!target.getCanonicalPath().startsWith(dirPath))
					throw new IOException("entry outside the target directory: " + entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Entries can come without their directory entries, so parent directories are made
				// here.
				target.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int count;
					// read returns -1 at the end of the current entry, not at the end of the
					// archive.
					while ((count = input.read(buffer)) != -1)
						out.write(buffer, 0, count);
				} finally {
					out.close();
				}
			}
			// data that is not a zip gives no entry rather than an exception
			if (!any)
				throw new IOException("no zip entries in " + zip.getName());
			return dir.getAbsolutePath();
		} catch (IOException e) {
			ULog.e(TAG, "can't unzip " + zip.getAbsolutePath(), e);
			// Files written before the failure stay on disk.
			return null;
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Copied so that observers can unregister while being notified.
		for (UnzipperObserver o : new Vector<UnzipperObserver>(observers)) {
			if (result != null)
				o.onFileUnzipped(result);
			else
				o.onUnzipError();
		}
	}

	public void registerObserver(UnzipperObserver o) {
		observers.add(o);
	}

	public void removeObserver(UnzipperObserver o) {
		observers.remove(o);
	}
}
