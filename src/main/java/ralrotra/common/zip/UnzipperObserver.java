/*
 * Callbacks for unzipping: one for each extracted file name and one on failure.
 */
package ralrotra.common.zip;

public interface UnzipperObserver {

	public void onFileUnzipped(String fileName);
	
	public void onUnzipError();
	
}
