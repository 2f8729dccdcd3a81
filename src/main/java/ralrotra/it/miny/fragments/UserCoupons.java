/*
 * Shows the user's coupons in a vertical RecyclerView with pull-to-refresh, or a "no coupons" text
 * when the list is empty. Once the view exists, an optional "templateID" argument is read and the
 * adapter is created with this fragment as its click listener. The coupons are then fetched, and a
 * swipe fetches them again. Clicking a coupon starts CouponDetailsActivity with the coupon as a
 * Parcelable extra. hidePreview and isShowingPreview let callers clear a preview container in the
 * activity layout and query that state.
 */
package ralrotra.it.miny.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.near.sdk.reactions.couponplugin.model.Coupon;

import java.util.ArrayList;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.CouponDetailsActivity;
import ralrotra.it.miny.adapters.CouponAdapter;
import ralrotra.it.miny.listeners.CouponClickListener;
import ralrotra.it.miny.listeners.CouponLoaderListener;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * Class for showing a list of user coupons
 */
public class UserCoupons extends MiNyBaseFragment implements CouponClickListener{

    private static final String TAG = "UserCoupons";

    /**
     * Used to identify a coupon when sending it in a bundle
     */
    public static final String COUPON_BUNDLE_IDENTIFIER = "coupon";

    private TextView noCoupon;
    private RecyclerView couponsRecycler;
    private CouponAdapter couponAdapter;




    /**
     * Preview state: mOpenPreview becomes true only when a non-empty templateID argument is
     * passed, and hidePreview clears mIsShowingPreview.
     */
    private boolean mIsShowingPreview = false;
    private boolean mOpenPreview = false;
    private String mTemplateID = null;

    private SwipeRefreshLayout mSwipeRefreshCoupons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_coupons, container, false);
        couponsRecycler = (RecyclerView)view.findViewById(R.id.coupons_recycler);
        noCoupon = (TextView) view.findViewById(R.id.noCouponText);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mTemplateID = getArguments().getString("templateID", null);
            if (mTemplateID != null && mTemplateID.length() > 0) {
                mOpenPreview = true;
            }
        }
        // The layout manager and adapter are set before the first fetch, so loaded coupons can be
        // pushed straight into couponAdapter.
        couponsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        couponAdapter = new CouponAdapter(getContext(), this);
        couponsRecycler.setAdapter(couponAdapter);
        mSwipeRefreshCoupons = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_pass_list);
        mSwipeRefreshCoupons.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCouponsAndSetList(view);
            }
        });
        getCouponsAndSetList(view);

        MiNyAnalyticUtils.couponsScreen();
    }

    private void showRefreshing() {
        // Both helpers check the current state first, so calling them repeatedly or out of order
        // does not toggle the spinner needlessly.
        if (!mSwipeRefreshCoupons.isRefreshing()) mSwipeRefreshCoupons.setRefreshing(true);
    }

    private void hideRefreshing() {
        if (mSwipeRefreshCoupons.isRefreshing()) mSwipeRefreshCoupons.setRefreshing(false);
    }

    /**
     * The spinner is shown before the request and hidden in both callbacks. A non-empty result
     * replaces the adapter's coupons and shows the list, and an empty one hides the list behind
     * noCoupon. On error the previous list stays as it was and only the error is logged.
     */
    private void getCouponsAndSetList(View view) {
        showRefreshing();
        App.getData().getCoupons(true, new CouponLoaderListener() {
            @Override
            public void onDataLoaded(ArrayList<Coupon> coupons) {
                if (coupons.size() > 0){
                    couponAdapter.setCoupons(coupons);
                    couponsRecycler.setVisibility(View.VISIBLE);
                    noCoupon.setVisibility(View.GONE);
                } else {
                    noCoupon.setVisibility(View.VISIBLE);
                    couponsRecycler.setVisibility(View.GONE);
                }
                hideRefreshing();

            }

            @Override
            public void onLoadingError(String error) {
                ULog.e(TAG,error);
                hideRefreshing();
            }
        });
    }


    /**
     * The preview frame is looked up in the activity, not in this fragment's view. If there is no
     * activity or frame, nothing is removed, any exception is swallowed, and the flag is cleared
     * either way.
     */
    public void hidePreview() {
        try {
            if (getActivity() != null && getActivity().findViewById(R.id.passPreview) != null) {
                FrameLayout couponPreview = (FrameLayout) getActivity().findViewById(R.id.passPreview);
                couponPreview.removeAllViews();
                couponPreview.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        mIsShowingPreview = false;
    }

    public boolean isShowingPreview() {
        return mIsShowingPreview;
    }

    /**
     * The receiving activity can read the coupon back with COUPON_BUNDLE_IDENTIFIER as the key.
     */
    @Override
    public void onCouponClick(Coupon v) {
        Intent detail = new Intent(getContext(), CouponDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(COUPON_BUNDLE_IDENTIFIER,v);
        detail.putExtras(bundle);
        startActivity(detail);

    }
}
