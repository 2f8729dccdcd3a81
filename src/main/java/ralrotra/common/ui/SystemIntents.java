package ralrotra.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links, shares them and starts navigation through other apps. The context may be the
 * application context, so every intent is started in a new task.
 */
public class SystemIntents {
	private static final String TAG = "SystemIntents";
	private Context context;

	public SystemIntents(Context c) {
		context = c;
	}

	/**
	 * Opens url with the app that handles it; a null url or no such app only logs.
	 */
	public void openLink(String url) {
		if (url == null) {
			ULog.e(TAG, "no link to open");
			return;
		}
		// Uri.parse does not validate, so a malformed url only shows up as no app found below.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ULog.e(TAG, "no app can open " + url, e);
		}
	}

	/**
	 * Shares "message url" as plain text through the system chooser.
	 */
	public void shareLink(String url, String message) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// A null message or url appears as the text "null".
		send.putExtra(Intent.EXTRA_TEXT, message + " " + url);
		Intent chooser = Intent.createChooser(send, message);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Starts turn-by-turn navigation to the given point.
	 *
	 * @throws NotFoundException when no installed app can navigate
	 */
	public void openNavigation(double lat, double lng) throws NotFoundException {
		// Doubles print through Java's toString: 45.46 stays "45.46", but 0.0001 becomes "1.0E-4".
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new NotFoundException("no navigation app");
		}
	}
}
