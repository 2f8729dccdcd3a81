/*
 * Displays coupons in a RecyclerView, most recently claimed first, each with an icon, name, value
 * and a status derived from its redeemable-from and expiry dates. setCoupons replaces and sorts
 * the list, then redraws. onBindViewHolder resets the card styling on each bind before applying
 * the inactive, expired or valid look. Taps on a card go to the CouponClickListener.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import it.near.sdk.reactions.couponplugin.model.Coupon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.CouponClickListener;

public class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder>{

    private ArrayList<Coupon> mCoupons=new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private CouponClickListener mListener;

    /**
     * Negating compareTo orders by claimed-at date descending, so the most recently claimed coupon
     * comes first.
     */
    private Comparator<Coupon> comparator = new Comparator<Coupon>() {
        @Override
        public int compare(Coupon o1, Coupon o2) {
            return 0-(o1.getClaimedAtDate().compareTo(o2.getClaimedAtDate()));
        }
    };

    public CouponAdapter(Context context, CouponClickListener listener){
        inflater=LayoutInflater.from(context);
        mContext=context;
        mListener = listener;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.recycler_item_coupon, parent, false);
        CouponViewHolder holder = new CouponViewHolder(v);
        return holder;
    }

    /**
     * Sorts the given list in place, since the adapter keeps that same list rather than a copy.
     */
    public void setCoupons(ArrayList<Coupon> coupons){
        mCoupons=coupons;
        Collections.sort(mCoupons, comparator);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder holder, final int position) {
        final Coupon coupon = mCoupons.get(position);

        // Without an icon set a recycled holder's pending load is cancelled and its image cleared.
        if(coupon.getIconSet() != null){
            Picasso.with(mContext).load(coupon.getIconSet().getFullSize()).error(R.drawable.miny_icon).into(holder.icon);
        } else {
            Picasso.with(mContext).cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        holder.name.setText(coupon.name);
        holder.secondary.setText(coupon.value);

        // Corner overlap and foreground are restored on each bind because only expired coupons
        // change them, and a recycled card would otherwise keep an expired look.
        holder.container.setPreventCornerOverlap(true);
        holder.foreground.setForeground(null);

        // A start date still in the future gives "inactive" in grey. A past expiry gives "expired"
        // in grey with an overlay drawn over the card. Anything else is valid, in green, so a
        // coupon with neither date counts as valid.
        if(!isActive(coupon)){
            holder.state.setTextColor(Color.GRAY);
            if(!hasEnded(coupon)){
                holder.state.setText(R.string.inactive_coupon);
            }
            else{
                holder.state.setText(R.string.expired_coupon);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    holder.container.setPreventCornerOverlap(false);
                holder.foreground.setForeground(new ColorDrawable(Color.parseColor("#88FFFFFF")));
            }
        }
        else{
            holder.state.setText(R.string.coupon_valid);
            holder.state.setTextColor(ContextCompat.getColor(mContext, R.color.miny_green));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's adapter position at tap time instead of the bound position,
                // so a tap after the list has moved still reaches the coupon now shown.
                mListener.onCouponClick(mCoupons.get(holder.getAdapterPosition()));
            }
        });
    }

    private boolean isActive(Coupon coupon){
        return hasStarted(coupon) && !hasEnded(coupon);
    }

    /**
     * True when there is no redeemable-from date or the current time is not before it.
     */
    private boolean hasStarted(Coupon coupon) {
        return !(coupon.getRedeemableFromDate() != null && new Date(Calendar.getInstance().getTimeInMillis()).before(coupon.getRedeemableFromDate()));
    }

    /**
     * False when there is no expiry date, so such a coupon never counts as expired.
     */
    private boolean hasEnded(Coupon coupon) {
        return coupon.getExpiresAtDate() != null && new Date(Calendar.getInstance().getTimeInMillis()).after(coupon.getExpiresAtDate());
    }

    @Override
    public int getItemCount() {
        return mCoupons.size();
    }
}
