/*
 * Hosts the checkout flow: the intent's "type" extra names a fragment that the app router
 * supplies, and each one is pushed onto the fragment back stack inside content_frame. The header
 * shows a four-step indicator and a cart summary. It also drives PayPal payment: onCreate starts
 * PayPalService with a shared configuration, payWithPaypal opens the PayPal PaymentActivity for an
 * order, and onActivityResult reports the outcome to the MiNy server under "paypalinfo" before
 * sending the user to the home section and finishing. The order id is carried between those two
 * calls in mCurrentOrderId. Cart totals arrive through the cart manager observer callbacks, which
 * onCreate registers for.
 */
package ralrotra.it.miny.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.IOException;
import java.math.BigDecimal;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.TextViewUtilities;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.CartRemote;
import ralrotra.it.miny.pojos.CartRemoteProduct;
import ralrotra.it.miny.pojos.Order;
import ralrotra.it.miny.pojos.PaypalInfo;

import org.json.JSONObject;

public class CheckoutActivity extends HeaderButtonsActivity {

    private static final String TAG = "CheckoutActivity";
    /**
     * Written by setTabNumber; because it is static, every instance of this activity shares the
     * same value.
     */
    private static int sCurrentTab;
    private TextView mStepOne;
    private TextView mStepTwo;
    private TextView mStepThree;
    private TextView mStepFour;

    public static final int PAYPAL_OK = 0;
    public static final int EMAIL_PAYMENTS_OK = 1;

    /**
     * Last cart decoded in onCartSynched; it stays null until the first sync decodes successfully,
     * and getRemoteCart returns it as is.
     */
    private CartRemote mCartRemote;
    private View mSteps;
    private TextView mTextViewProducts;
    private TextView mTextViewTotal;
    private TextView mTextViewDiscounts;
    /**
     * Order id set by payWithPaypal, then read once and cleared by onActivityResult.
     */
    private String mCurrentOrderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Phones are locked to portrait; tablets keep any orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // we need mSteps to show/hide them on the fly
        mSteps = findViewById(R.id.checkout_steps);

        mStepOne = (TextView)findViewById(R.id.one);
        mStepTwo = (TextView)findViewById(R.id.two);
        mStepThree = (TextView)findViewById(R.id.three);
        mStepFour = (TextView)findViewById(R.id.four);
        // cart stuff
        mTextViewProducts = (TextView)findViewById(R.id.textViewHeaderCartProducts);
        mTextViewTotal = (TextView)findViewById(R.id.textViewHeaderCartProductsAndPrice);
        mTextViewDiscounts = (TextView)findViewById(R.id.textViewHeaderCartProductsAndPriceDiscount);
        mTextViewDiscounts.setVisibility(View.GONE);

        setView(); // hide error view
        // On recreation after a configuration change the fragment manager restores the fragments,
        // so the first fragment and the PayPal service are set up only on a fresh start.
        if (savedInstanceState == null) {
            loadFragment(getIntent());

            String env = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
            // Staging builds use the PayPal sandbox; every other build uses production.
            if(getResources().getBoolean(R.bool.is_staging))
                env = PayPalConfiguration.ENVIRONMENT_SANDBOX;

            // PAYPAL stuff
            sPayPalConfig = new PayPalConfiguration()
                    .environment(env)
                    .clientId(getString(R.string.paypal_client_id))
                    .acceptCreditCards(false);

            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, sPayPalConfig);
            startService(intent);
        }
        // Registers this activity for cart manager callbacks such as onCartSynched and
        // onLocalCartUpdated.
        App.getCartManager().addObserver(this);
    }

    // PAYPAL BEGIN
    private static PayPalConfiguration sPayPalConfig;

    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    private void setView() {
        hideError(); // always hide error on set view

        // The header may have no cart button, hence the null check; when the button is present it
        // is shown as selected.
        View topCartButton = findViewById(R.id.btn_cart);
        if(topCartButton != null) {
            topCartButton.setSelected(true);
        }

		// back button
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Pays the order's tax-included total in euros as a single sale, with the order id appended to
     * the description; PayPal returns its result to onActivityResult under request code PAYPAL_OK.
     */
    public void payWithPaypal(Order order) {
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(order.getTotal_paid_tax_incl()), "EUR", getString(R.string.paypal_order_description) + order.getId(), PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, sPayPalConfig);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // Stored before launching so that onActivityResult knows which order the payment belongs
        // to.
        mCurrentOrderId = order.getId();
        startActivityForResult(intent, PAYPAL_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The order id is taken and cleared first, so each result is reported against the order
        // launched last, and any later result finds null; results are told apart by resultCode
        // alone.
        final String orderId = mCurrentOrderId;
        mCurrentOrderId = null;
        // An OK result with a confirmation uploads it; an OK result without one is reported as an
        // error for the order.
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                sendPayPalInfo(confirm, orderId);
            } else {
                sendPaypalError(orderId);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            ULog.i(TAG, "The user canceled.");
            App.getRouter().openSectionByTag(this, R.string.section_home);
            sendPaypalError(orderId);
            finish();
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            ULog.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            App.getRouter().openSectionByTag(this, R.string.section_home);
            sendPaypalError(orderId);
            paypalError();
        }
    }

    private void sendPayPalInfo(PaymentConfirmation confirm, final String orderId) {
        try {
            ULog.i(TAG, confirm.toJSONObject().toString(4));
            JSONObject confirmJson = confirm.toJSONObject();
            // The payment id comes from the "id" field of the confirmation's "response" object;
            // getJSONObject throws when that object is missing, and the catch below handles it.
            PaypalInfo info = new PaypalInfo(orderId, confirmJson.getJSONObject("response").get("id").toString(), false);
            String dataToSend = JSON.encode(info);
            ULog.d(TAG, dataToSend);
            MiNyServer.post(this, "paypalinfo", dataToSend, new JSONServerListener() {
                @Override
                public void onResult(String jsonResult) {
                    // show home alert
                    Bundle extra = new Bundle();
                    extra.putInt("alert", 0);
                    // The "alert" extra with value 0 asks the home section to show its alert after
                    // a stored payment.
                    App.getRouter().openSectionByTag(CheckoutActivity.this, R.string.section_home, extra);
                    finish();
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    if(errorMsg != null) {
                        ULog.e(TAG, errorMsg);
                    }
                    UToast.show(CheckoutActivity.this, R.string.paypal_error);
                    // A failed upload of the confirmation is then reported as a payment error for
                    // the same order, whose answer opens home and finishes this activity.
                    sendPaypalError(orderId);
                }
            });
        } catch (Exception e) {
            // On this path the activity opens home and finishes before the error report is posted.
            ULog.e(TAG, "an extremely unlikely failure occurred: ", e);
            paypalError();
            sendPaypalError(orderId);
        }
    }

    private void sendPaypalError(String orderId) {
        // An error report carries the order id, no payment id and the flag set to true.
        PaypalInfo info = new PaypalInfo(orderId, null, true);
        try {
            String dataToSend = JSON.encode(info);
            ULog.d(TAG, dataToSend);
            MiNyServer.post(this, "paypalinfo", dataToSend, new JSONServerListener() {
                @Override
                public void onResult(String jsonResult) {
                    // Once the server stores the error report, the user goes home and the activity
                    // finishes; if the post fails, paypalError does the same and adds a toast.
                    App.getRouter().openSectionByTag(CheckoutActivity.this, R.string.section_home);
                    finish();
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    if(errorMsg != null) {
                        ULog.e(TAG, errorMsg);
                    }
                    paypalError();
                }
            });
        } catch (Exception e) {
            ULog.e(TAG, "an extremely unlikely failure occurred: ", e);
            paypalError();
        }
    }

    /**
     * Shared error exit: opens home, shows the PayPal error toast and finishes.
     */
    private void paypalError() {
        App.getRouter().openSectionByTag(this, R.string.section_home);
        UToast.show(this, R.string.paypal_error);
        finish();
    }
    // PAYPAL END

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives its new intent here, so the header is reset and the requested
        // fragment is pushed on top of the current stack.
        setView();
        loadFragment(intent);
    }

    /**
     * Finishes when the intent has no "type" or the router returns no fragment for it; the type
     * value is both the router tag and a string resource, whose text becomes the fragment tag and
     * the back-stack name.
     */
    private void loadFragment(Intent i) {
        if (!i.hasExtra("type")) {
            finish();
        } else {
            int fragTag = i.getIntExtra("type", -1);
            Fragment selectedFragment = App.getRouter().getFragmentByTag(fragTag);
            if (fragTag == R.string.section_checkout_cart) {
                // pop all the checkout flow
                FragmentManager fm = getSupportFragmentManager();
                // popBackStack is asynchronous, so the count stays the same for the whole loop and
                // one pop is queued per entry; this empties the flow before the cart fragment is
                // added.
                for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
                    fm.popBackStack();
                }
            }
            if (selectedFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // All of the intent's extras become the fragment's arguments.
                selectedFragment.setArguments(i.getExtras());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.content_frame, selectedFragment, getString(fragTag));
                // Adding the transaction to the back stack lets back return to the previous
                // checkout step.
                transaction.addToBackStack(getString(fragTag));
                transaction.commit();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        hideError();
        App.getRouter().onResumeFragments(this, R.id.content_frame);
    }

    @Override
    public void onBackPressed() {
        // The router is told first; super then pops the fragment stack, or finishes the activity
        // when the stack is empty.
        hideError();
        App.getRouter().onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Highlights one of four steps: 1 hides the step bar, and 2 to 4 show it with that step in the
     * active colour; any other number leaves every step in the normal colour and the bar's
     * visibility unchanged.
     */
    public void setTabNumber(int number) {
        sCurrentTab = number;
        int normal = getResources().getColor(R.color.background);
        int active = getResources().getColor(R.color.secondary);
        // reset
        mStepOne.setTextColor(normal);
        mStepTwo.setTextColor(normal);
        mStepThree.setTextColor(normal);
        mStepFour.setTextColor(normal);

        switch(number) {

            case 1:
                mSteps.setVisibility(View.GONE);
                mStepOne.setTextColor(active);
                break;
            case 2:
                mSteps.setVisibility(View.VISIBLE);
                mStepTwo.setTextColor(active);
                break;
            case 3:
                mSteps.setVisibility(View.VISIBLE);
                mStepThree.setTextColor(active);
                break;
            case 4:
                mSteps.setVisibility(View.VISIBLE);
                mStepFour.setTextColor(active);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocalCartUpdated() {
        super.onLocalCartUpdated();
        updateCartIndicator();
    }

    @Override
    public void onLocalCartUpdateError() {
        super.onLocalCartUpdateError();
    }

    @Override
    public void onGotPermissionPush() {

    }

    /**
     * Counts products by summing row quantities, so rows of 2 and 3 read as 5 products. The shown
     * total is products plus shipping plus wrapping; when discounts are above zero that total is
     * struck through and the tax-included paid total appears beside it, for instance 25 struck and
     * 22 shown. A decode failure only prints the stack trace, leaving the views and mCartRemote as
     * they were.
     */
    @Override
    public void onCartSynched(String jsonResult) {
        try {
            mCartRemote = JSON.decode(jsonResult, CartRemote.class);
            int productCount = 0;
            for(CartRemoteProduct remoteProduct : mCartRemote.getRows())
            {
                productCount += remoteProduct.getQuantity();
            }
            mTextViewProducts.setText(getResources().getQuantityString(R.plurals.product_s_price, productCount, productCount));
            mTextViewTotal.setText(getResources().getString(R.string.float_euro_to_string, (mCartRemote.getTotal_products() + mCartRemote.getTotal_shipping_tax_incl() + mCartRemote.getTotal_wrapping_tax_incl())));
            if(mCartRemote.getTotal_discounts_tax_incl() > 0) {
                TextViewUtilities.setStriked(mTextViewTotal);
                mTextViewDiscounts.setVisibility(View.VISIBLE);
                mTextViewDiscounts.setText(getString(R.string.float_euro_to_string, mCartRemote.getTotal_paid_tax_incl()));

            } else {
                mTextViewDiscounts.setVisibility(View.GONE);
                TextViewUtilities.desetStriked(mTextViewTotal);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCartSynchError(String cartManagerError) {

    }

    public CartRemote getRemoteCart() {
        return mCartRemote;
    }

}
