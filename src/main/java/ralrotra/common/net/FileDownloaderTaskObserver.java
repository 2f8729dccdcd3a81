/*
 * Task callbacks: the finished file, error text, or percent progress, with -1 while unknown.
 */
package ralrotra.common.net;

import java.io.File;

public interface FileDownloaderTaskObserver {
	
	public void onFileDownloaded(File file);
	public void onFileDownloadError(String error);
	public void onFileDownloadProgress(Integer perc);
}
