// Stand-in for the Android support library's NotificationCompat (android.support.v4.app): builds an android.app.Notification through Notification.Builder, on a default channel.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

	/** The channel of the notifications built here (API 26 and above need one). */
	static final String DEFAULT_CHANNEL_ID = "default";

	/**
	 * A rich notification style, applied to the framework builder when the notification is built.
	 */
	public static abstract class Style {
		abstract Notification.Style toFramework();
	}

	public static class BigPictureStyle extends Style {
		private Bitmap mPicture;

		public BigPictureStyle bigPicture(Bitmap picture) {
			mPicture = picture;
			return this;
		}

		@Override
		Notification.Style toFramework() {
			return new Notification.BigPictureStyle().bigPicture(mPicture);
		}
	}

	public static class BigTextStyle extends Style {
		private CharSequence mBigText;

		public BigTextStyle bigText(CharSequence text) {
			mBigText = text;
			return this;
		}

		@Override
		Notification.Style toFramework() {
			return new Notification.BigTextStyle().bigText(mBigText);
		}
	}

	public static class Builder {
		private final Notification.Builder mBuilder;
		private Style mStyle;

		/**
		 * Unlike the library, whose Builder(Context) sets no channel and creates none, this stub
		 * creates a channel with id default, named by the app's label at default importance, when
		 * the manager has none, and builds every notification on it.
		 */
		public Builder(Context context) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
				CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
				manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, name,
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			mBuilder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setStyle(Style style) {
			mStyle = style;
			return this;
		}

		public Builder setLights(int argb, int onMs, int offMs) {
			mBuilder.setLights(argb, onMs, offMs);
			return this;
		}

		public Builder setSound(Uri sound) {
			mBuilder.setSound(sound);
			return this;
		}

		public Builder setVibrate(long[] pattern) {
			mBuilder.setVibrate(pattern);
			return this;
		}

		public Notification build() {
			if (mStyle != null) {
				mBuilder.setStyle(mStyle.toFramework());
			}
			return mBuilder.build();
		}
	}
}
