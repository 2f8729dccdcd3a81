/*
 * Callback interface reporting that a delete-all operation finished, or failed with a message.
 */
package ralrotra.it.miny.listeners;

public interface DeleteAllListener {

	public void onDeleteAll();
	public void onDeleteError(String message);
}
