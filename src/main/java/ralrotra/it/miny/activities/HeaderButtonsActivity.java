/*
 * Base activity for screens with header buttons. It routes header icon taps through the app router
 * and keeps the header's cart badge in step with the cart manager. It also turns proximity SDK
 * events and app broadcasts into one popup Message fragment placed in the bkg container. onCreate
 * registers the activity as cart observer, proximity listener and receiver of two broadcasts, and
 * onDestroy removes them. Content flows from foregroundEvent through NearUtils.parseCoreContents
 * to the got*Notification callbacks and then to showPopup, and taps on the popup come back through
 * onMessageTapped to reactToBeaconEvent and the router. The static fields _this and newMessage are
 * shared by every instance of this class and its subclasses.
 */
package ralrotra.it.miny.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import it.near.sdk.geopolis.beacons.ranging.ProximityListener;
import it.near.sdk.reactions.contentplugin.model.Content;
import it.near.sdk.reactions.couponplugin.model.Coupon;
import it.near.sdk.reactions.customjsonplugin.model.CustomJSON;
import it.near.sdk.reactions.feedbackplugin.model.Feedback;
import it.near.sdk.reactions.simplenotificationplugin.model.SimpleNotification;
import it.near.sdk.trackings.TrackingInfo;
import it.near.sdk.utils.CoreContentsListener;
import it.near.sdk.utils.NearUtils;

import java.util.ArrayList;
import java.util.List;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.cart.CartManagerObserver;
import ralrotra.it.miny.data.Message;
import ralrotra.it.miny.data.MessageObserver;
import ralrotra.it.miny.fragments.MiNyHeaderButtons;

/**
 * This class manages all the behaviours that any activity with the header
 * buttons needs to have
 * <p>
 * Since in most scenarios this activity shows only one fragment at a time, this
 * activity implements some of the click listener of its own to implement a
 * simpler one-to-one communication channel between fragments (which are the
 * actual views) and the activity (this class).
 *
 */
public class HeaderButtonsActivity extends FragmentActivity implements CartManagerObserver,
        ProximityListener, MessageObserver, CoreContentsListener {
    /**
     * Key for the Content parcelable in three places: SHOW_POPUP broadcast extras, Message
     * arguments and the bundle passed to the beacon detail section.
     */
    public static final String BEACON_CONTENT = "content";
    /**
     * Request code used by startPermissionActivity and matched again in onActivityResult.
     */
    public static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Reassigned in every onResume, so a popup created later registers whichever instance of this
     * class was resumed most recently, not necessarily the one that built it.
     */
    private static HeaderButtonsActivity _this; // used by utility methods
    private static String TAG = "HeaderButtonsActivity";
    /**
     * The single popup currently shown, shared across instances. showPopup replaces it, and the
     * tap handlers close it. It stays null until the first popup is created.
     */
    private static Message newMessage;
    /**
     * Collects transactions whose commit threw IllegalStateException in showPopup.
     */
    private static List<FragmentTransaction> oldTransactions = new ArrayList<>();
    private static final int NOTIFICATION_ID = 451;
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Handles ralrotra.it.miny.SHOW_POPUP broadcasts. The int extra "type" picks the popup form:
     * coupon type reads a Coupon under "coupon", and every other value reads a Content under
     * BEACON_CONTENT plus "recipe_id".
     */
    private BroadcastReceiver popupReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches read from the extras bundle, so a broadcast without extras is dropped.
            if (intent == null || intent.getExtras() == null)
                return;
            Bundle b = intent.getExtras();
            // getInt returns 0 when "type" is absent, and 0 is not R.string.coupon, so such a
            // broadcast takes the Content branch.
            int type = b.getInt("type");
            if (type != R.string.coupon) {
                String recipeId = intent.getStringExtra("recipe_id");
                Content c = b.getParcelable(BEACON_CONTENT);
                showPopup(c, type, recipeId);
            } else {
                Coupon c = b.getParcelable("coupon");
                showPopup(c, type);
            }
        }
    };
    /**
     * Handles ralrotra.it.miny.SHOW_PERMISSIONS broadcasts. It only requires that extras exist,
     * then lets onGotPermissionPush decide whether the permissions screen opens.
     */
    private BroadcastReceiver popupPermissions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null)
                return;
            Bundle b = intent.getExtras();
            String recipeId = b.getString("recipe_id");
            onGotPermissionPush();
        }
    };

    /**
     * Click listener bound to the user icon in the header
     *
     * @param v the view clicked
     */
    public void userIconTap(View v) {
        App.getRouter().openSectionByTag(v.getContext(), R.string.section_user_home);
    }

    /**
     * Click listener bound to the cart icon in the header
     *
     * @param v the view clicked
     */
    public void cartIconTap(View v) {
        App.getRouter().openSectionByTag(v.getContext(), R.string.section_checkout_cart);
    }

    /**
     * Click listener bound to the card icon in the header
     *
     * @param v the view clicked
     */
    public void cardIconTap(View v) {
        App.getRouter().openSectionByTag(v.getContext(), R.string.section_card);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before any popup is shown from this activity, because showPopup registers
        // _this, not this, as the message observer.
        _this = this;
        // Needs the subclass layout to contain an error_msg view; this is why subclasses set their
        // content view in onCreate, before onResume runs.
        hideError();
    }

    /**
     * True only when fine location is granted, GPS or network location is enabled, and a Bluetooth
     * adapter exists and is switched on. Example: permission granted, network on, GPS off,
     * Bluetooth off gives gpsEnabled true but bluetoothEnabled false, so the result is false.
     */
    public static boolean arePermissionsGranted(Context context) {
        boolean result = true;
        boolean gpsEnabled = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled |= manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        gpsEnabled |= manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth; that case counts as
        // disabled.
        boolean bluetoothEnabled = (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) ? true : false;
        result &= hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        result &= gpsEnabled && bluetoothEnabled;
        return result;
    }

    /**
     * Same location checks as arePermissionsGranted without the Bluetooth requirement. So
     * permission granted with only the network provider on returns true even while Bluetooth is
     * off.
     */
    public static boolean canIStartNearITRadar(Context context) {
        boolean result = true;
        boolean gpsEnabled = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled |= manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        gpsEnabled |= manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        result &= hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        result &= gpsEnabled;
        return result;
    }

    private static boolean hasPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every registration here is undone in onDestroy; a listener left registered would keep
        // receiving events for a finished activity.
        super.onCreate(savedInstanceState);
        // listen to cart OBSERVABLE
        App.getCartManager().addObserver(this);
        App.getNearItManager().addProximityListener(this);
        System.out.println(getString(R.string.build_info));
        registerReceiver(popupReceiver, new IntentFilter("ralrotra.it.miny.SHOW_POPUP"));
        registerReceiver(popupPermissions, new IntentFilter("ralrotra.it.miny.SHOW_PERMISSIONS"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup shares one try block, so an exception in an earlier step (for example
        // unregistering a receiver that is not registered) skips the later removals and is
        // swallowed.
        try {
            // stop listening cart OBSERVABLE
            App.getCartManager().removeObserver(this);
            App.getNearItManager().removeProximityListener(this);
            unregisterReceiver(popupReceiver);
            unregisterReceiver(popupPermissions);
        } catch (Exception e) {
        }
    }

    public void updateCartIndicator() {
        // The header fragment is found by its "header_buttons" tag; if the current layout has
        // none, the badge update is skipped.
        MiNyHeaderButtons frag = (MiNyHeaderButtons) getSupportFragmentManager().findFragmentByTag(
                "header_buttons");
        if (frag != null)
            frag.updateCartIndicator();
    }


    @Override
    public void onLocalCartUpdated() {
        // update cart indicator
        updateCartIndicator();
    }

    @Override
    public void onLocalCartUpdateError() {
    }

    @Override
    public void onCartSynched(String jsonResult) {
    }

    @Override
    public void onCartSynchError(final String cartManagerError) {
    }

    /**
     * Fills the error banner text and shows the action button only when a listener is given;
     * otherwise the button is GONE. Requires txt, btn and error_msg views in the current layout.
     */
    public void showError(int errorStringRes, View.OnClickListener clickListener) {
        TextView txt = (TextView) findViewById(R.id.txt);
        txt.setText(getString(errorStringRes));
        Button btn = (Button) findViewById(R.id.btn);
        if (clickListener != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(clickListener);
        } else
            btn.setVisibility(View.GONE);
        findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
    }

    public void hideError() {
        findViewById(R.id.error_msg).setVisibility(View.GONE);
    }

    @Override
    public void onMessageTapped(Content c, int type, String recipeId) {
        // Beacon type and the default branch both call reactToBeaconEvent, which acts only on the
        // beacon type, so any other non-toast type ends with no action. The toast type just closes
        // the popup.
        switch (type) {
            case R.string.beacon:
                reactToBeaconEvent(c, type);
                break;
            case R.string.toast:
                newMessage.close();
                break;
            default:
                reactToBeaconEvent(c, type);
                break;
        }
    }

    @Override
    public void onMessageTapped(Coupon c, int type, String recipeId) {

        // Every type except toast goes to the Coupon overload of reactToBeaconEvent, which acts
        // only when the type is coupon.
        switch (type) {
            case R.string.toast:
                newMessage.close();
                break;
            default:
                reactToBeaconEvent(c, type);
                break;
        }
    }

    /**
     * Click listener called when the user taps on a beacon related event.
     * <br/>
     * It is implemented in the {@link HeaderButtonsActivity} because in most
     * scenarios,
     * the activity just shows one fragment at a time, so that simplifies some
     * inter-fragment communication
     */
    public void reactToBeaconEvent(Content content, int type) {
        if (type == R.string.beacon) {
            // Closes the popup before navigating so it does not stay over the screen being left.
            if (newMessage != null) {
                newMessage.close();
            }
            openBeaconPage(content);
        }
    }

    public void reactToBeaconEvent(Coupon coupon, int type) {
        if (type == R.string.coupon) {
            if (newMessage != null) {
                newMessage.close();
            }
            App.getRouter().openCouponDetailSection(this, coupon);
        }
    }

    /**
     * Wraps the content in a bundle under BEACON_CONTENT, the same key the popup uses, and hands
     * it to the router's beacon detail section.
     */
    private void openBeaconPage(Content content) {
        //show content
        Bundle bb = new Bundle();
        bb.putParcelable(BEACON_CONTENT, content);
        App.getRouter().openBeaconDetailSection(this, bb);
    }

    @Override
    public void foregroundEvent(Parcelable content, TrackingInfo trackingInfo) {
        ULog.e(TAG, "message received (BroadcastReceiver mainactivity)");
        // parseCoreContents inspects the parcelable and calls the matching got*Notification method
        // on this listener.
        NearUtils.parseCoreContents(content, trackingInfo, this );
    }

    @Override
    public void gotContentNotification(Content content, TrackingInfo trackingInfo) {
        // Beacon type makes a later tap on this popup open the beacon detail page via
        // reactToBeaconEvent.
        showPopup(content, R.string.beacon, trackingInfo.recipeId);
    }

    @Override
    public void gotCouponNotification(Coupon coupon, TrackingInfo trackingInfo) {
        ULog.e(TAG, "got coupon notification");
        Toast.makeText(this, "got coupon notification", Toast.LENGTH_SHORT).show();
        showPopup(coupon, R.string.coupon);
    }

    @Override
    public void gotCustomJSONNotification(CustomJSON customJSON, TrackingInfo trackingInfo) {
    }

    @Override
    public void gotSimpleNotification(SimpleNotification simpleNotification, TrackingInfo trackingInfo) {
        // A simple notification has only a message, so its text goes into contentString of a new
        // Content. It uses the toast type, so tapping the popup only closes it.
        Content simpleNotificationContent = new Content();
        simpleNotificationContent.contentString = simpleNotification.getNotificationMessage();
        showPopup(simpleNotificationContent, R.string.toast, trackingInfo.recipeId);
    }

    @Override
    public void gotFeedbackNotification(Feedback feedback, TrackingInfo trackingInfo) {
    }

    /**
     * Only the permissions request is handled: RESULT_OK starts the radar, any other result goes
     * to afterPermissionNotGranted, and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check result code.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (resultCode == Activity.RESULT_OK)
                afterPermissionsGranted();
            else
                afterPermissionNotGranted();
        }
    }

    public void afterPermissionNotGranted() {
    }

    public void afterPermissionsGranted() {
        App.getNearItManager().startRadar();
    }

    public void startPermissionActivity() {
        startActivityForResult(PermissionsActivity.createIntent(this), REQUEST_PERMISSION_CODE);
    }

    public void onGotPermissionPush() {
        // The permissions screen opens only when the full check, including Bluetooth, fails.
        if (!arePermissionsGranted(this)) {
            startPermissionActivity();
        }
    }

    private void showPopup(Content content, int type, String recipeId) {
        // On the first popup newMessage is still null, so destroy throws NullPointerException; it
        // is caught here and the new popup is built anyway.
        try {
            newMessage.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        newMessage = new Message();
        Bundle b = new Bundle();
        b.putParcelable(HeaderButtonsActivity.BEACON_CONTENT, content);
        b.putInt("type", type);
        b.putString("recipe_id", recipeId);
        newMessage.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Replaces whatever is in the bkg container and tags it "msg", so only one popup fragment
        // exists there at a time.
        transaction.replace(R.id.bkg, newMessage, "msg");
        // commit even if the activity state has already been saved
        try {
            // commitAllowingStateLoss lets the popup appear after onSaveInstanceState. An
            // IllegalStateException from other causes is caught, and the transaction is stored in
            // oldTransactions.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            oldTransactions.add(transaction);
        }
        // Registers the most recently resumed activity, so tap callbacks go to that instance even
        // when another instance created the popup.
        newMessage.registerObserver(_this);
    }

    /**
     * Coupon form of showPopup with the same replace-and-commit steps. The recipe id comes from
     * the coupon itself, so coupon must be non-null: getRecipeId is called outside any try block.
     */
    private void showPopup(Coupon coupon, int type) {
        ULog.e(TAG, "showingPopup");
        try {
            newMessage.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        newMessage = new Message();
        Bundle b = new Bundle();
        b.putParcelable("coupon", coupon);
        b.putInt("type", type);
        b.putString("recipe_id", coupon.getRecipeId());
        newMessage.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.bkg, newMessage, "msg");
        // commit even if the activity state has already been saved
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            oldTransactions.add(transaction);
        }
        newMessage.registerObserver(_this);
    }
}
