/*
 * Static helpers that send Google Analytics screen views, events and social interactions through
 * one lazily fetched Tracker, logging each hit with ULog. The shorter overloads fill in the
 * missing arguments with "" or null and delegate to the fullest overload of the same name.
 */
package ralrotra.it.miny.utils;

import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;

/**
 * Utility class for calling Google Analytics
 */
public class AnalyticUtils {
    /**
     * Filled on the first getTracker call from App's default tracker and reused for every later
     * hit.
     */
    private static Tracker mLocalTracker = null;
    private static final String TAG = "Analytics";

    public static Tracker getTracker() {
        if (mLocalTracker == null)
            mLocalTracker = App.getApp().getDefaultTracker();
        return mLocalTracker;
    }

    public static void setScreen(String screenName) {
        // The screen name stays set on the tracker, so it is also attached to later hits until
        // another setScreen call changes it.
        getTracker().setScreenName(screenName);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        ULog.i(TAG, "screen: " + screenName);
    }

    public static void sendGAEvent(String category) {
        // The action defaults to an empty string rather than null; the label and value stay null
        // further down.
        sendGAEvent(category, "");
    }

    public static void sendGAEvent(String category, String event) {
        sendGAEvent(category, event, null, null);
    }

    public static void sendGAEvent(String category, String event, @Nullable String label) {
        sendGAEvent(category, event, label, null);
    }

    public static void sendGAEvent(String categoryID, String actionID,
                                   @Nullable String label, @Nullable Long value) {

        // The label is passed through even when null, while the value is set only when present, so
        // a null value leaves it out of the hit instead of sending 0.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(categoryID)
                .setAction(actionID)
                .setLabel(label);

        if (value != null) {
            builder.setValue(value);
        }

        getTracker().send(builder.build());
        ULog.i(TAG, "categoryID: " + categoryID + ", actionID: " + actionID + ", label: " + label + ", value: " + value);
    }

    public static void sendGASocialEvent(String socialNetwork) {
        sendGASocialEvent(socialNetwork, "");
    }

    public static void sendGASocialEvent(String socialNetwork, String socialAction) {
        sendGASocialEvent(socialNetwork, socialAction, null);
    }

    public static void sendGASocialEvent(String socialNetwork, String socialAction, @Nullable String socialTarget) {

        HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder()
                .setNetwork(socialNetwork)
                .setAction(socialAction);

        // The target is optional and is omitted from the hit when null; network and action are
        // always set.
        if (socialTarget != null) {
            builder.setTarget(socialTarget);
        }
        getTracker().send(builder.build());
        ULog.i(TAG, "socialNetwork: " + socialNetwork + ", socialAction: " + socialAction + ", socialTarger: " + socialTarget);
    }

}
