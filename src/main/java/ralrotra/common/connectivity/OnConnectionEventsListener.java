/*
 * Abstract callbacks that ConnectionDetector calls when connectivity is gained or lost.
 */
package ralrotra.common.connectivity;

public abstract class OnConnectionEventsListener {
	public abstract void onConnected();
	public abstract void onDisconnected();
}
