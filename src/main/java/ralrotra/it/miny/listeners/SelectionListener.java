/*
 * Callback contract notified with an id string whenever a selection changes.
 */
package ralrotra.it.miny.listeners;

public abstract class SelectionListener {

	public abstract void onSelectionChanged(String id);
}
