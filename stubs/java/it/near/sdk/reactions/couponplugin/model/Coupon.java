// Stand-in for the NearIt SDK (it.near.sdk.reactions.couponplugin.model): a coupon claimed by the profile; dates are
// kept as the ISO-8601 strings the server sends and parsed on reading.
package it.near.sdk.reactions.couponplugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import it.near.sdk.reactions.contentplugin.model.ImageSet;

public class Coupon implements Parcelable {
	private static final String TAG = "Coupon";

	public String notificationMessage;
	public String name;
	public String description;
	public String value;
	public String serial;
	public String recipeId;
	public String redeemableFrom;
	public String expiresAt;
	public String claimedAt;
	public ImageSet icon;

	public Coupon() {
	}

	protected Coupon(Parcel in) {
		notificationMessage = in.readString();
		name = in.readString();
		description = in.readString();
		value = in.readString();
		serial = in.readString();
		recipeId = in.readString();
		redeemableFrom = in.readString();
		expiresAt = in.readString();
		claimedAt = in.readString();
		icon = in.readTypedObject(ImageSet.CREATOR);
	}

	public String getSerial() {
		return serial;
	}

	public String getRecipeId() {
		return recipeId;
	}

	public ImageSet getIconSet() {
		return icon;
	}

	public Date getRedeemableFromDate() {
		return toDate(redeemableFrom);
	}

	public Date getExpiresAtDate() {
		return toDate(expiresAt);
	}

	public Date getClaimedAtDate() {
		return toDate(claimedAt);
	}

	private static Date toDate(String iso) {
		if (iso == null || iso.isEmpty()) {
			return null;
		}
		try {
			return Date.from(OffsetDateTime.parse(iso).toInstant());
		} catch (DateTimeParseException e) {
			Log.w(TAG, "bad date " + iso);
			return null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationMessage);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(value);
		dest.writeString(serial);
		dest.writeString(recipeId);
		dest.writeString(redeemableFrom);
		dest.writeString(expiresAt);
		dest.writeString(claimedAt);
		dest.writeTypedObject(icon, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel in) {
			return new Coupon(in);
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
