/*
 * Two callbacks: one takes a boolean result, the other a boolean error flag.
 */
package ralrotra.common.net;

public interface DownloaderInterface {

	public void downloadFinished(boolean result);

	public void downloadError(boolean errorDuringDownload);

}
