// Stand-in for the NearIt SDK (it.near.sdk.reactions.contentplugin.model): the links of one image in two sizes.
package it.near.sdk.reactions.contentplugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageSet implements Parcelable {
	public String fullSize;
	public String smallSize;

	public ImageSet() {
	}

	protected ImageSet(Parcel in) {
		fullSize = in.readString();
		smallSize = in.readString();
	}

	public String getFullSize() {
		return fullSize;
	}

	public String getSmallSize() {
		return smallSize;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fullSize);
		dest.writeString(smallSize);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ImageSet> CREATOR = new Creator<ImageSet>() {
		@Override
		public ImageSet createFromParcel(Parcel in) {
			return new ImageSet(in);
		}

		@Override
		public ImageSet[] newArray(int size) {
			return new ImageSet[size];
		}
	};
}
