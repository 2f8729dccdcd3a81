package ralrotra.it.miny.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import it.near.sdk.recipes.background.NearItBroadcastReceiver;

import ralrotra.it.miny.services.NotificationIntentService;

/**
 * Receives NearIt push and geo messages and hands them to NotificationIntentService, holding a
 * wake lock until the service calls completeWakefulIntent.
 */
public class NotificationBroadcastReceiver extends NearItBroadcastReceiver {

	private static final String TAG = "NotificationBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component makes the intent reach only this app's service.
		ComponentName service = new ComponentName(context.getPackageName(),
				NotificationIntentService.class.getName());
		// Takes a wake lock that stays held until the service releases it.
		startWakefulService(context, intent.setComponent(service));
	}
}
