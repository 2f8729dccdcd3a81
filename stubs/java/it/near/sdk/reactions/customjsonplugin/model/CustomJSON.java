// Stand-in for the NearIt SDK (it.near.sdk.reactions.customjsonplugin.model): a free JSON object sent to the app.
package it.near.sdk.reactions.customjsonplugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class CustomJSON implements Parcelable {
	public String notificationMessage;
	public HashMap<String, Object> content = new HashMap<>();

	public CustomJSON() {
	}

	protected CustomJSON(Parcel in) {
		notificationMessage = in.readString();
		in.readMap(content, getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationMessage);
		dest.writeMap(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CustomJSON> CREATOR = new Creator<CustomJSON>() {
		@Override
		public CustomJSON createFromParcel(Parcel in) {
			return new CustomJSON(in);
		}

		@Override
		public CustomJSON[] newArray(int size) {
			return new CustomJSON[size];
		}
	};
}
