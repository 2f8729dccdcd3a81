// Stand-in for the NearIt SDK (it.near.sdk.utils): reads a delivered content and its tracking info and hands it to
// the listener's method for its kind. Intent extras: NearUtils.EXTRA_CONTENT, NearUtils.EXTRA_TRACKING_INFO.
package it.near.sdk.utils;

import android.content.Intent;
import android.os.Parcelable;

import it.near.sdk.reactions.contentplugin.model.Content;
import it.near.sdk.reactions.couponplugin.model.Coupon;
import it.near.sdk.reactions.customjsonplugin.model.CustomJSON;
import it.near.sdk.reactions.feedbackplugin.model.Feedback;
import it.near.sdk.reactions.simplenotificationplugin.model.SimpleNotification;
import it.near.sdk.trackings.TrackingInfo;

public class NearUtils {
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_TRACKING_INFO = "tracking_info";

	public static boolean parseCoreContents(Intent intent, CoreContentsListener listener) {
		if (intent == null) {
			return false;
		}
		Parcelable content = intent.getParcelableExtra(EXTRA_CONTENT);
		TrackingInfo trackingInfo = intent.getParcelableExtra(EXTRA_TRACKING_INFO);
		return parseCoreContents(content, trackingInfo, listener);
	}

	public static boolean parseCoreContents(Parcelable content, TrackingInfo trackingInfo, CoreContentsListener listener) {
		if (content instanceof Content) {
			listener.gotContentNotification((Content) content, trackingInfo);
		} else if (content instanceof Coupon) {
			listener.gotCouponNotification((Coupon) content, trackingInfo);
		} else if (content instanceof CustomJSON) {
			listener.gotCustomJSONNotification((CustomJSON) content, trackingInfo);
		} else if (content instanceof SimpleNotification) {
			listener.gotSimpleNotification((SimpleNotification) content, trackingInfo);
		} else if (content instanceof Feedback) {
			listener.gotFeedbackNotification((Feedback) content, trackingInfo);
		} else {
			return false;
		}
		return true;
	}
}
