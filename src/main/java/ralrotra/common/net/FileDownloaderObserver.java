/*
 * Callbacks that FileDownloader sends: the finished file, an error string, or cancellation.
 */
package ralrotra.common.net;

import java.io.File;

public interface FileDownloaderObserver {
	
	public void onFileDownloaded(File file);
	public void onFileDownloadError(String error);
	public void onFileDownloadCancelled();

}
