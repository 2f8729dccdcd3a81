/*
 * Callback interface through which a content failure is reported as a message string.
 */
package ralrotra.it.miny.listeners;

public interface ContentListener {

	public void onContentError(String message);
}
