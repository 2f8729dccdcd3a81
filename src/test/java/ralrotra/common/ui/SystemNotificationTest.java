/*
 * Checks that SystemNotification.send posts a notification under the given id, with the given
 * title and text, that cancels itself when tapped and whose content intent carries the given
 * Intent.
 */
package ralrotra.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationTest extends LibraryTest {

	@Test
	public void postsANotificationThatOpensTheIntent() {
		Context context = RuntimeEnvironment.getApplication();
		Intent open = new Intent(Intent.ACTION_VIEW).putExtra("coupon", "WELCOME10");
		SystemNotification.send(context, android.R.drawable.ic_dialog_info, "MiNy", "A coupon for you", open, 42);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id 42 passed to send.
		Notification n = shadowOf(nm).getNotification(42);
		assertEquals("MiNy", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A coupon for you", n.extras.getString(Notification.EXTRA_TEXT));
		// Auto-cancel removes the notification once it is tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The shadow keeps the Intent wrapped by the PendingIntent, so its extra can be read back.
		assertEquals("WELCOME10", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("coupon"));
	}
}
