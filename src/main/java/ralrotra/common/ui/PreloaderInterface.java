/*
 * Declares hooks for showing and hiding a loading indicator.
 */
package ralrotra.common.ui;

@Deprecated
public interface PreloaderInterface {
	public void openPreloader();
	public void closePreloader();
}
