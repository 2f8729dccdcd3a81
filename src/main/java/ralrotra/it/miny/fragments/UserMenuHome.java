/*
 * Shows the user menu: each row opens an app section through App.getRouter() by its string tag,
 * and the logout row signs the user out. onViewCreated looks up the views and attaches the click
 * handlers once. onResume checks again, on every return to the screen, whether App.getData() holds
 * a user, and adjusts the welcome text, the lock icons and the logout row. The click handlers do
 * not check login; the lock icons only change what is visible.
 */
package ralrotra.it.miny.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MinyLoginHelper;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class UserMenuHome extends MiNyBaseFragment {
	private RelativeLayout mBtnCoupons, mBtnOrders, mBtnUserData, mBtnWishlist, mBtnFidelity, mBtnLogout;
	private ImageView mCouponImage;
	private TextView mTextViewCouponNumber;
	private boolean mUserIsLogged;
	private ImageView mOrdersLock;
	private ImageView mProfileLock;
	private ImageView mWishlistLock;
	private ImageView mFideltyLock;
	private View mDividerView;
	private TextView mWelcomeTextView;
	private Bundle mArgs;

	/**
	 * Must run before any listener is attached or userLoggedLoading runs, since both use the
	 * fields it fills.
	 */
	private void findViews(View rootView) {
		mBtnCoupons = (RelativeLayout) rootView.findViewById(R.id.btn_coupons);
		mBtnOrders = (RelativeLayout) rootView.findViewById(R.id.btn_orders);
		mBtnUserData = (RelativeLayout) rootView.findViewById(R.id.btn_user_data);
		mBtnWishlist = (RelativeLayout) rootView.findViewById(R.id.btn_wishlist);
		mBtnFidelity = (RelativeLayout) rootView.findViewById(R.id.btn_fidelity);
		mBtnLogout = (RelativeLayout) rootView.findViewById(R.id.btn_logout);
		mCouponImage = (ImageView) rootView.findViewById(R.id.user_menu_coupon_icon);
		mWelcomeTextView = (TextView) rootView.findViewById(R.id.welcome_header_textview);
		mWelcomeTextView.setGravity(Gravity.CENTER);
		mOrdersLock = (ImageView) rootView.findViewById(R.id.orders_lock);
		mProfileLock = (ImageView) rootView.findViewById(R.id.profile_lock);
		mWishlistLock = (ImageView) rootView.findViewById(R.id.wishlist_lock);
		mFideltyLock = (ImageView) rootView.findViewById(R.id.fidelty_lock);
		mTextViewCouponNumber = (TextView) rootView.findViewById(R.id.coupon_number);
		mDividerView = rootView.findViewById(R.id.divider_logout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_menu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);

		final Context context = view.getContext();
		final Activity activity = getActivity();
		mBtnCoupons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getRouter().openSectionByTag(context, R.string.section_coupons);
			}
		});

		mBtnOrders.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getRouter().openSectionByTag(context, R.string.section_orders);
			}
		});
		mBtnUserData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getRouter().openSectionByTag(context, R.string.section_personal_data);
			}
		});
		mBtnWishlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getRouter().openSectionByTag(context, R.string.section_wishlist);
			}
		});
		mBtnFidelity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getRouter().openSectionByTag(context, R.string.section_card);
			}
		});
		// Logout clears the session first, then finishes the current activity and opens the home
		// section using the captured context.
		mBtnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MinyLoginHelper.logout(context);
				activity.finish();
				App.getRouter().openSectionByTag(context, R.string.section_home);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on each resume, so coming back after a login or logout refreshes the menu.
		mUserIsLogged = App.getData().getUser() != null;
		userLoggedLoading(App.getData().getUser() != null);
		MiNyAnalyticUtils.userHomeScreen();
	}

	/**
	 * A logged-in user hides the four lock icons and shows logout; with no user, the locks appear
	 * and logout is gone. The welcome text becomes the welcome string, a space, the first name and
	 * "!", or just the welcome string and "!" when no user is stored.
	 */
	private void userLoggedLoading(boolean isLogged) {
		int visibility = isLogged ? View.GONE : View.VISIBLE;
		// getUser() is only dereferenced when isLogged is true, so a missing user never reaches
		// getFirstname().
		mWelcomeTextView.setText(getString(R.string.welcome) + (isLogged ? " " + App.getData().getUser().getFirstname() : "") + "!");
		mOrdersLock.setVisibility(visibility);
		mProfileLock.setVisibility(visibility);
		mWishlistLock.setVisibility(visibility);
		mFideltyLock.setVisibility(visibility);
		mBtnLogout.setVisibility(isLogged ? View.VISIBLE : View.GONE);
	}


}
