/*
 * Shows one Near SDK coupon, passed as the "coupon" parcelable in the launching intent, and
 * finishes at once when none is present. The icon is loaded with Picasso, the text fields come
 * from the coupon, and the redeemable-from and expiry dates are shown as dd-MM-yyyy when set.
 * isActive, hasStarted and hasEnded compare those dates with the current time so that a coupon not
 * yet valid, or already expired, is greyed out.
 */
package ralrotra.it.miny.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.near.sdk.reactions.couponplugin.model.Coupon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ralrotra.it.miny.R;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class CouponDetailsActivity extends AppCompatActivity {

    private CardView mCardView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mDescription;
    private TextView mStatus;
    private TextView mFrom;
    private TextView mTo;
    private Coupon mCurrentCoupon;
    /**
     * Read from the "from_notification" extra; stays false when the extra is absent.
     */
    private Boolean mFromNotification = false;
    private TextView mSerial;
    private String recipeId;


    /**
     * Day-month-year in the device locale, used for both date lines.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);
        MiNyAnalyticUtils.couponDetailScreen();

        mCardView = (CardView)findViewById(R.id.cardview_main);
        mIcon = (ImageView)findViewById(R.id.icon);
        mTitle = (TextView)findViewById(R.id.title);
        mSubtitle = (TextView)findViewById(R.id.subtitle);
        mDescription = (TextView)findViewById(R.id.description);
        mStatus = (TextView)findViewById(R.id.status);
        mFrom = (TextView)findViewById(R.id.from);
        mTo = (TextView)findViewById(R.id.to);
        mSerial = (TextView)findViewById(R.id.serial);

        // back button
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Before Lollipop, CardView pads its content to keep it clear of the rounded corners; this
        // turns that padding off.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mCardView.setPreventCornerOverlap(false);
        }

        if (getIntent().getExtras() != null  && getIntent().getExtras().containsKey("from_notification") ) {
            mFromNotification = getIntent().getExtras().getBoolean("from_notification");
        }

        if (getIntent().getExtras() != null) {
            mCurrentCoupon = getIntent().getExtras().getParcelable("coupon");
            if (mCurrentCoupon != null) {
                recipeId = mCurrentCoupon.getRecipeId();
            }

            if (mFromNotification) {
            }
        }
        // The coupon is null when the intent has no extras or no "coupon" entry, and then there is
        // nothing to show.
        if (mCurrentCoupon == null) {
            finish();
            // early return
            return;
        }

        // check if present
        if(mCurrentCoupon.getIconSet() != null) {
            Picasso
                    .with(this)
                    .load(mCurrentCoupon.getIconSet().getFullSize())
                    .error(R.drawable.miny_icon)
                    .into(mIcon);
        }

        mTitle.setText(mCurrentCoupon.name);
        mSubtitle.setText(mCurrentCoupon.value);
        mDescription.setText(mCurrentCoupon.description);
        mSerial.setText(mCurrentCoupon.getSerial());

        if(mCurrentCoupon.getRedeemableFromDate() != null) {
            mFrom.setText(getString(R.string.date_from_placeholder, formatter.format(mCurrentCoupon.getRedeemableFromDate())));
        } else {
            mFrom.setVisibility(View.GONE);
        }

        if(mCurrentCoupon.getExpiresAtDate() != null) {
            mTo.setText(getString(R.string.date_to_placeholder, formatter.format(mCurrentCoupon.getExpiresAtDate())));
        } else {
            mTo.setVisibility(View.GONE);
        }

        // if not active => future or expired
        if(!isActive(mCurrentCoupon))
        {
            mStatus.setTextColor(Color.GRAY);
            mFrom.setTextColor(Color.GRAY);
            mTo.setTextColor(Color.GRAY);
            // if not active and did not end => future
            if(!hasEnded(mCurrentCoupon)) {
                mStatus.setText(R.string.coupon_future);
            }
            else {
                mStatus.setText(R.string.expired_coupon);
                mFrom.setVisibility(View.GONE);
                mTo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A missing start date counts as started and a missing expiry never ends, so a coupon with
     * neither date is always active. For example, a start date of tomorrow with no expiry gives
     * started false and ended false, so the status reads as future.
     */
    private boolean isActive(Coupon coupon) {
        return hasStarted(coupon) && !hasEnded(coupon);
    }

    private boolean hasStarted(Coupon coupon) {
        if(coupon.getRedeemableFromDate() != null) {
            Date today = new Date(Calendar.getInstance().getTimeInMillis());
            if (today.before(coupon.getRedeemableFromDate())) {
                return false;
            }
        }
        return true;
    }

    private boolean hasEnded(Coupon coupon) {
        if(coupon.getExpiresAtDate() != null) {
            Date today = new Date(Calendar.getInstance().getTimeInMillis());
            // At the exact expiry instant after() is false, so the coupon still counts as not
            // ended.
            if (today.after(coupon.getExpiresAtDate())) {
                return true;
            }
        }
        return false;
    }
}
