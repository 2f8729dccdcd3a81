package ralrotra.common.data;

import java.io.File;

public class FileHelper {
	private static final String TAG = "FileHelper";

	/**
	 * Deletes a file, or a directory with everything inside it. Returns false when f is null, does
	 * not exist or could not be deleted.
	 */
	public static boolean deleteRecursive(File f) {
		if (f == null || !f.exists())
			return false;
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			// listFiles gives null when the directory can't be read. A child that fails to delete
			// makes the final delete below fail.
			if (children != null)
				for (File child : children)
					deleteRecursive(child);
		}
		return f.delete();
	}
}
