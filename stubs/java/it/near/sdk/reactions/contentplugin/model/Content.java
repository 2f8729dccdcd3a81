// Stand-in for the NearIt SDK (it.near.sdk.reactions.contentplugin.model): a content reaction (HTML text and images).
package it.near.sdk.reactions.contentplugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Content implements Parcelable {
	public String notificationMessage;
	public String contentString;
	public List<ImageSet> images_links = new ArrayList<>();

	public Content() {
	}

	protected Content(Parcel in) {
		notificationMessage = in.readString();
		contentString = in.readString();
		in.readTypedList(images_links, ImageSet.CREATOR);
	}

	public List<ImageSet> getImages_links() {
		return images_links;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationMessage);
		dest.writeString(contentString);
		dest.writeTypedList(images_links);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Content> CREATOR = new Creator<Content>() {
		@Override
		public Content createFromParcel(Parcel in) {
			return new Content(in);
		}

		@Override
		public Content[] newArray(int size) {
			return new Content[size];
		}
	};
}
