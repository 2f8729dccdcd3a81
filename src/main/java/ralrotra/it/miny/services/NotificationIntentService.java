/*
 * Routes NearIt recipe intents to one of two display paths, depending on whether the app is in the
 * foreground. In the foreground, the service itself is the contents listener and broadcasts
 * SHOW_POPUP or SHOW_PERMISSIONS intents so the running UI can show the content. Otherwise, a
 * separate anonymous listener builds a system notification whose tap opens a matching activity
 * with the parsed content in its extras. Both paths report a "notified" tracking event through the
 * NearIt recipes manager. Once parsing has been dispatched, onHandleIntent hands the intent to
 * completeWakefulIntent.
 */
package ralrotra.it.miny.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.bumptech.glide.Glide;

import it.near.sdk.reactions.contentplugin.model.Content;
import it.near.sdk.reactions.couponplugin.model.Coupon;
import it.near.sdk.reactions.customjsonplugin.model.CustomJSON;
import it.near.sdk.reactions.feedbackplugin.model.Feedback;
import it.near.sdk.reactions.simplenotificationplugin.model.SimpleNotification;
import it.near.sdk.recipes.background.NearItIntentService;
import it.near.sdk.trackings.TrackingInfo;
import it.near.sdk.utils.AppVisibilityDetector;
import it.near.sdk.utils.CoreContentsListener;
import it.near.sdk.utils.NearUtils;

import java.util.concurrent.ExecutionException;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.BeaconContent;
import ralrotra.it.miny.activities.CouponDetailsActivity;
import ralrotra.it.miny.activities.DrawerActivity;
import ralrotra.it.miny.data.Message;
import ralrotra.it.miny.receivers.NotificationBroadcastReceiver;

import org.json.JSONException;

public class NotificationIntentService extends NearItIntentService implements CoreContentsListener {

    /**
     * Per-instance tag taken at runtime from the class's simple name; used only for ULog output.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        ULog.e(TAG, "message received NotificationService)");
        // This static foreground flag is the only thing that chooses the path: an in-app popup
        // broadcast when true, a system notification when false.
        if (AppVisibilityDetector.sIsForeground) {
            NearUtils.parseCoreContents(intent, this); // decode the notification (parseCoreContents) and send it to the CoreContentListener (this)
        } else {
            sendCustomNotification(intent);
        }
        // Runs after either branch, so the wakeful intent is completed whichever path handled the
        // content.
        NotificationBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Uses the same parser as the foreground path, but delivers each content type to
     * customNotificationListener, which builds a notification instead of broadcasting.
     */
    private void sendCustomNotification(Intent intent) {
        NearUtils.parseCoreContents(intent, customNotificationListener);
    }

    /**
     * Each callback builds an activity Intent carrying recipe_id and from_notification, wraps it
     * in a PendingIntent and passes it to showCustomNotification. Request code 0 with
     * FLAG_UPDATE_CURRENT means a later notification aimed at the same activity overwrites the
     * extras of the earlier pending intent rather than creating a second one.
     */
    private CoreContentsListener customNotificationListener = new CoreContentsListener() {
        @Override
        public void gotContentNotification(Content content, TrackingInfo trackingInfo) {
            Intent resultIntent = new Intent(NotificationIntentService.this, BeaconContent.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("content", content);
            bundle.putString("recipe_id", trackingInfo.recipeId);
            bundle.putBoolean("from_notification", true);
            resultIntent.putExtras(bundle);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(NotificationIntentService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String image = null;
            // Only the first image's full-size link is used; a null or empty list leaves image
            // null, which makes showCustomNotification pick BigTextStyle.
            if (content.getImages_links() != null && content.getImages_links().size() > 0) {
                image = content.getImages_links().get(0).getFullSize();
            }
            showCustomNotification(getString(R.string.miny), content.notificationMessage, image, resultPendingIntent, trackingInfo.recipeId, trackingInfo);
        }

        @Override
        public void gotCouponNotification(Coupon coupon, TrackingInfo trackingInfo) {
            Intent resultIntent = new Intent(NotificationIntentService.this, CouponDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("coupon", coupon);
            bundle.putString("recipe_id", trackingInfo.recipeId);
            bundle.putBoolean("from_notification", true);
            resultIntent.putExtras(bundle);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(NotificationIntentService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Coupons never pass a picture, so they always get the expanded text style.
            showCustomNotification(getString(R.string.miny), coupon.notificationMessage, null, resultPendingIntent, trackingInfo.recipeId, trackingInfo);
        }

        @Override
        public void gotFeedbackNotification(Feedback feedback, TrackingInfo trackingInfo) {

        }

        @Override
        public void gotCustomJSONNotification(CustomJSON customJSON, TrackingInfo trackingInfo) {
            Intent resultIntent = new Intent(NotificationIntentService.this, DrawerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("recipe_id", trackingInfo.recipeId);
            bundle.putBoolean("from_notification", true);
            ULog.e(TAG, "got show permission");
            if (customJSON != null) {
                ULog.e(TAG, "got custom json not null");
                // Comparing with "permissions".equals(...) keeps a missing "type" key from
                // throwing; only that exact value adds the permissions flag to the extras.
                if (customJSON.content != null && "permissions".equals(customJSON.content.get("type"))) {
                    ULog.e(TAG, "got type permissions");
                    bundle.putBoolean("permissions", true);
                }
            }
            resultIntent.putExtras(bundle);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(NotificationIntentService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showCustomNotification(getString(R.string.miny), customJSON.notificationMessage, null, resultPendingIntent, trackingInfo.recipeId, trackingInfo);
        }

        @Override
        public void gotSimpleNotification(SimpleNotification simpleNotification, TrackingInfo trackingInfo) {
            Intent resultIntent = new Intent(NotificationIntentService.this, DrawerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("recipe_id", trackingInfo.recipeId);
            bundle.putBoolean("from_notification", true);
            resultIntent.putExtras(bundle);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(NotificationIntentService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showCustomNotification(getString(R.string.miny), simpleNotification.getNotificationMessage(), null, resultPendingIntent, trackingInfo.recipeId, trackingInfo);
        }
    };

    /**
     * Builds and posts the notification, then sends tracking. The title is set only when non-null.
     * A picture, when given, is fetched synchronously and shown as a big picture; with no picture
     * the full body is shown as expanded text. recipeId is only logged; tracking uses t.
     */
    private void showCustomNotification(CharSequence title, CharSequence body, String picture, PendingIntent contentIntent, String recipeId, TrackingInfo t) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.miny_notification_icon);
        if (title != null) {
            mBuilder.setContentTitle(title);
        }
        // Html.fromHtml turns markup into plain text and the newlines it yields are deleted, not
        // turned into spaces, so "a<br>b" ends up as "ab" in the collapsed single-line text.
        mBuilder.setContentText(Html.fromHtml(body.toString()).toString().replaceAll("\n", ""));
        mBuilder.setAutoCancel(true);
        if (picture != null) {
            try {
                // get() blocks this thread until Glide has loaded and decoded the image, sized to
                // a 300 by 300 target.
                Bitmap image = Glide.with(this).load(picture).asBitmap().into(300, 300).get();
                // Below API 16 the bitmap is loaded but discarded, leaving the default
                // notification style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the content text, the expanded text gets the body exactly as passed, without
            // HTML conversion or newline removal.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 20 means each new notification replaces whichever one this service posted
        // before.
        mNotifyMgr.notify(20, mBuilder.build());
        try {
            ULog.e(TAG, recipeId);
            // A JSONException from tracking is printed and swallowed, so the notification stays
            // posted even if tracking fails.
            App.getNearItManager().getRecipesManager().sendTracking(t, "notified");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Message newMessage;

    @Override
    public void gotContentNotification(Content content, TrackingInfo trackingInfo) {
        // The in-app popup is driven by a broadcast; the "type" extra carries a string resource
        // id, R.string.beacon here, as the tag that tells content and coupon popups apart.
        Intent i = new Intent("ralrotra.it.miny.SHOW_POPUP");
        Bundle bundle = new Bundle();
        bundle.putParcelable("content", content);
        bundle.putBoolean("from_notification", true);
        bundle.putInt("type", R.string.beacon);
        i.putExtras(bundle);
        sendBroadcast(i);
        try {
            App.getNearItManager().getRecipesManager().sendTracking(trackingInfo, "notified");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotCouponNotification(Coupon coupon, TrackingInfo trackingInfo) {
        Intent i = new Intent("ralrotra.it.miny.SHOW_POPUP");
        Bundle bundle = new Bundle();
        bundle.putParcelable("coupon", coupon);
        bundle.putInt("type", R.string.coupon);
        bundle.putBoolean("from_notification", true);
        i.putExtras(bundle);
        sendBroadcast(i);
        try {
            App.getNearItManager().getRecipesManager().sendTracking(trackingInfo, "notified");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotFeedbackNotification(Feedback feedback, TrackingInfo trackingInfo) {

    }

    @Override
    public void gotCustomJSONNotification(CustomJSON customJSON, TrackingInfo trackingInfo) {
        // Every custom JSON in the foreground becomes a permissions broadcast, with no check of
        // its "type" field and no from_notification extra, unlike the background path.
        Intent i = new Intent("ralrotra.it.miny.SHOW_PERMISSIONS");
        Bundle bundle = new Bundle();
        bundle.putString("recipe_id", trackingInfo.recipeId);
        ULog.e(TAG, "got show permission");
        i.putExtras(bundle);
        sendBroadcast(i);
        try {
            App.getNearItManager().getRecipesManager().sendTracking(trackingInfo, "notified");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotSimpleNotification(SimpleNotification simpleNotification, TrackingInfo trackingInfo) {
        // The simple message is wrapped in a fresh Content holding only contentString, so the same
        // SHOW_POPUP receiver can show it, tagged with R.string.toast.
        Content content = new Content();
        content.contentString = simpleNotification.getNotificationMessage();
        Intent i = new Intent("ralrotra.it.miny.SHOW_POPUP");
        Bundle bundle = new Bundle();
        bundle.putParcelable("content", content);
        bundle.putBoolean("from_notification", true);
        bundle.putInt("type", R.string.toast);
        i.putExtras(bundle);
        sendBroadcast(i);
        try {
            App.getNearItManager().getRecipesManager().sendTracking(trackingInfo, "notified");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
