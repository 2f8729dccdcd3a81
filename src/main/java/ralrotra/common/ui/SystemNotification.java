/*
 * Posts a status-bar notification with sound, red light and vibration that opens the given intent
 * when tapped and then clears itself.
 */
package ralrotra.common.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class SystemNotification {

	@SuppressWarnings("deprecation")
	public static void send(Context _context, int _imgRes, String _title, String _message, Intent _resultIntent, int _code){
		Uri sound_notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context)
        .setSmallIcon(_imgRes)
        .setLights(Color.RED, 500, 500)
        .setSound(sound_notification)
        .setVibrate(new long[] { 100, 200, 100, 500})
        .setContentTitle(_title)
        .setContentText(_message);

		// The request code is the current time divided by 1024, truncated to int, so it changes
		// about once a second; within the same second, FLAG_UPDATE_CURRENT makes the matching
		// pending intent take the new extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(_context, (int) (System.currentTimeMillis()/1024), _resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		//_code allows you to update the notification later on.
		Notification notification = mBuilder.build();
		
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(_code, notification);
	}
}
