/*
 * Callback interface receiving a list of Notification objects or an error message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.data.Notification;

public interface NotificationListener {

	public void onNotificationReceived(List<Notification> notifications);
	public void onNotificationError(String message);
}
