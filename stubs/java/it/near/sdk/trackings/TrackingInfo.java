// Stand-in for the NearIt SDK (it.near.sdk.trackings): which recipe a delivered content came from.
package it.near.sdk.trackings;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackingInfo implements Parcelable {
	public String recipeId;

	public TrackingInfo() {
	}

	protected TrackingInfo(Parcel in) {
		recipeId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(recipeId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TrackingInfo> CREATOR = new Creator<TrackingInfo>() {
		@Override
		public TrackingInfo createFromParcel(Parcel in) {
			return new TrackingInfo(in);
		}

		@Override
		public TrackingInfo[] newArray(int size) {
			return new TrackingInfo[size];
		}
	};
}
