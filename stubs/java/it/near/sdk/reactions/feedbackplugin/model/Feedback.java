// Stand-in for the NearIt SDK (it.near.sdk.reactions.feedbackplugin.model): a feedback request (the app reads nothing of it).
package it.near.sdk.reactions.feedbackplugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Feedback implements Parcelable {
	public String notificationMessage;

	public Feedback() {
	}

	protected Feedback(Parcel in) {
		notificationMessage = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
		@Override
		public Feedback createFromParcel(Parcel in) {
			return new Feedback(in);
		}

		@Override
		public Feedback[] newArray(int size) {
			return new Feedback[size];
		}
	};
}
