// Stand-in for the NearIt SDK (it.near.sdk.reactions.simplenotificationplugin.model): a plain text notification.
package it.near.sdk.reactions.simplenotificationplugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleNotification implements Parcelable {
	public String notificationMessage;

	public SimpleNotification() {
	}

	protected SimpleNotification(Parcel in) {
		notificationMessage = in.readString();
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SimpleNotification> CREATOR = new Creator<SimpleNotification>() {
		@Override
		public SimpleNotification createFromParcel(Parcel in) {
			return new SimpleNotification(in);
		}

		@Override
		public SimpleNotification[] newArray(int size) {
			return new SimpleNotification[size];
		}
	};
}
