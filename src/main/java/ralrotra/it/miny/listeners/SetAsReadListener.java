/*
 * Callback interface reporting that a notification was marked as read, or an error message.
 */
package ralrotra.it.miny.listeners;

public interface SetAsReadListener {

	public void onNotificatiojnSetAsRead();
	public void onNotificationSetAsReadError(String message);
}
