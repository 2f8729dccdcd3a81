/*
 * Builds the home screen and fills four sections: categories, news, top-selling products of the
 * week and the mInstagrams list. Each section is loaded asynchronously through App.getData().
 * Every loader callback stores its list in a field and rebuilds only its own section, which is
 * hidden when the list is null or empty. onViewCreated starts the loads with is_refresh false, and
 * onResume loads them again with true, so both passes run on first display. The coupon badge is
 * fetched from App.getNearItManager() and drawn by this fragment's CouponListener callbacks.
 * Callbacks check isAdded() before touching views or resources, because results can arrive after
 * the fragment has left its activity.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.near.sdk.reactions.couponplugin.CouponListener;
import it.near.sdk.reactions.couponplugin.model.Coupon;

import java.util.List;

import ralrotra.common.ui.images.UCarousel;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.HeaderButtonsActivity;
import ralrotra.it.miny.adapters.CategoryAdapter;
import ralrotra.it.miny.adapters.InstagramAdapter;
import ralrotra.it.miny.adapters.NewsCarouselAdapter;
import ralrotra.it.miny.adapters.TopSellingAdapter;
import ralrotra.it.miny.listeners.CategoriesLoaderListener;
import ralrotra.it.miny.listeners.InstagramLoaderListener;
import ralrotra.it.miny.listeners.NewsLoaderListener;
import ralrotra.it.miny.listeners.ProductListLoaderListener;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.pojos.Instagram;
import ralrotra.it.miny.pojos.News;
import ralrotra.it.miny.pojos.Product;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class Home extends Fragment implements CouponListener {
	private static final String TAG = "Home";
	private ListView mCategoriesList;
	/**
	 * -1 means no dialog. 0 and 1 pick one of the two OrderCompletedDialog variants in
	 * onViewCreated, and any other value shows nothing.
	 */
	private int mAlert = -1;
	/**
	 * Set in onCreateView by casting the host, so the host must be a HeaderButtonsActivity or the
	 * cast throws ClassCastException. It is used for the error banner and for the fragment manager
	 * that shows dialogs.
	 */
	private HeaderButtonsActivity mActivity;
	private ImageView mImageViewFidelity;
	private ImageView mImageViewCoupons;
	private ImageView mImageViewWishList;
	private TextView mTextViewCouponNumber;

	private List<Category> mCategories;
	private List<News> mNews;
	private List<Product> mWeekTopSellingProducts;
	private List<Instagram> mInstagrams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentLayout = inflater.inflate(R.layout.home, container, false);
		// The alert is taken once, so a view made again (back stack, rotation) does not show it again.
		mAlert = -1;
		if (getArguments() != null && getArguments().containsKey("alert")) {
			mAlert = getArguments().getInt("alert");
			getArguments().remove("alert");
		}
		mCategoriesList = (ListView) fragmentLayout
				.findViewById(R.id.home_categories_list);

		// Header and footer are added here, before setCategories sets an adapter; older Android
		// versions reject addHeaderView once an adapter is set.
		mCategoriesList.addHeaderView(inflater.inflate(
				R.layout.home_listview_header, mCategoriesList, false));
		mCategoriesList.addFooterView(inflater.inflate(
				R.layout.home_listview_footer, mCategoriesList, false));
		mImageViewFidelity = (ImageView) fragmentLayout
				.findViewById(R.id.home_header_fidelity);
		mImageViewCoupons = (ImageView) fragmentLayout
				.findViewById(R.id.home_header_coupons);
		mImageViewWishList = (ImageView) fragmentLayout
				.findViewById(R.id.home_header_wishlist);
		mTextViewCouponNumber = (TextView) fragmentLayout
				.findViewById(R.id.home_header_coupons_number);
		mActivity = (HeaderButtonsActivity) getActivity();

		return fragmentLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The flag is handed to each loader in App.getData(). onResume runs right after this and
		// calls the same method with true.
		getDataAndSetLists(view, false);

		// Each button opens the URL held in the given string resource when clicked.
		setSocialLink(view, R.id.btn_fb, R.string.fb_link);
		setSocialLink(view, R.id.btn_tw, R.string.tw_link);
		setSocialLink(view, R.id.btn_gp, R.string.gp_link);
		setSocialLink(view, R.id.btn_yt, R.string.yt_link);
		setSocialLink(view, R.id.btn_instagram, R.string.in_link);
		setSocialLink(view, R.id.btn_pinterest, R.string.pi_link);

		// Both cases differ only in their title and message resources. The dialog is shown through
		// the activity's fragment manager under the tag "dialog".
		switch (mAlert) {
		case 0:
			int titleRes = R.string.paypal_payment_title;
			int messageRes = R.string.paypal_payment_message;
			OrderCompletedDialog newFragment = OrderCompletedDialog
					.newInstance(titleRes, messageRes);
			newFragment.show(mActivity.getSupportFragmentManager(), "dialog");
			break;
		case 1:
			titleRes = R.string.email_payment_title;
			messageRes = R.string.email_payment_message;
			newFragment = OrderCompletedDialog.newInstance(titleRes,
					messageRes);
			newFragment.show(mActivity.getSupportFragmentManager(), "dialog");
			break;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The coupon icon gets its listener later, in drawCouponsView, only once a coupon result
		// has arrived.
		mImageViewFidelity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.getRouter().openSectionByTag(getActivity(),
						R.string.section_card);
			}
		});
		mImageViewWishList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.getRouter().openSectionByTag(getActivity(),
						R.string.section_wishlist);
			}
		});
	}

	private void setUpCouponsViews() {
		updateCouponsViews();
	}

	/** Loading new data to refresh UI **/
	private void updateCouponsViews() {
		// Passes this fragment as the listener, so the result comes back through
		// onCouponsDownloaded or onCouponDownloadError, and both call drawCouponsView.
		App.getNearItManager().getCoupons(this);
	}

	/**
	 * totCoupons becomes the badge text. readCoupons above 0 selects the lit icon with background
	 * text colour, otherwise the plain icon with primary colour. Both callers pass 0, so 3
	 * downloaded coupons give the text "3" drawn with the plain icon.
	 */
	private void drawCouponsView(int readCoupons, int totCoupons) {
		// getResources() throws IllegalStateException on a fragment that is not attached, so
		// nothing is drawn after detach.
		if (isAdded()) {
			mTextViewCouponNumber.setText(String.valueOf(totCoupons));
			if (readCoupons > 0) {
				mImageViewCoupons
						.setImageDrawable(ContextCompat
								.getDrawable(mTextViewCouponNumber.getContext(),
										R.drawable.icona_coupon_accesa_hp));
				mTextViewCouponNumber.setTextColor(getResources().getColor(
						R.color.background));
			} else {
				mImageViewCoupons.setImageDrawable(ContextCompat.getDrawable(
						mTextViewCouponNumber.getContext(),
						R.drawable.icona_coupon_hp));
				mTextViewCouponNumber.setTextColor(getResources().getColor(
						R.color.primary));
			}
			mImageViewCoupons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					App.getRouter().openSectionByTag(getActivity(),
							R.string.section_coupons);
				}
			});
			// Posts an invalidate and a requestLayout of both views to the UI thread, so the new
			// icon and count are redrawn and remeasured.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mImageViewCoupons.invalidate();
					mImageViewCoupons.requestLayout();

					mTextViewCouponNumber.invalidate();
					mTextViewCouponNumber.requestLayout();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The coupon count is fetched again on every resume.
		setUpCouponsViews();

		if (getView() != null) {
			// INVISIBLE keeps the gallery's space while the reload runs. setNews then switches it
			// to VISIBLE or GONE.
			getView().findViewById(R.id.news_gallery).setVisibility(View.INVISIBLE);

			getDataAndSetLists(getView(), true);
		}

		MiNyAnalyticUtils.homeScreen();
	}

	/**
	 * Starts four independent loads whose completion order is not fixed. On success a callback
	 * replaces its field and redraws its section. On error it redraws from whatever the field
	 * already holds, an earlier list or null, and asks the activity for the offline error with a
	 * retry. Each failing load calls showError on its own.
	 */
	private void getDataAndSetLists(final View view, final boolean is_refresh) {
		App.getData().getCategories(is_refresh,
				new CategoriesLoaderListener() {
					@Override
					public void onDataLoaded(List<Category> categories) {
						if (isAdded()) {
							mCategories = categories;
							setCategories(view);
						}
					}

					@Override
					public void onLoadingError(String error) {
						if (isAdded()) {
							// mCategories is left untouched here, so categories shown by an
							// earlier load stay on screen, while a null field hides the section.
							setCategories(view);
							mActivity.showError(R.string.offline_error,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (isAdded()) {
												mActivity.hideError();
												// Retry hides the banner and reloads all four
												// sections with is_refresh true, not only the one
												// that failed.
												getDataAndSetLists(view, true);
											}
										}
									});
						}
					}
				});

		App.getData().getNews(is_refresh, new NewsLoaderListener() {
			@Override
			public void onDataLoaded(List<News> _newses) {
				if (isAdded()) {
					mNews = _newses;
					setNews(view);
				}
			}

			@Override
			public void onLoadingError(String error) {
				if (isAdded()) {
					setNews(view);
					mActivity.showError(R.string.offline_error,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (isAdded()) {
										mActivity.hideError();
										getDataAndSetLists(view, true);
									}
								}
							});
				}
			}
		});

		App.getData().getTopSellingProductsOfTheWeek(is_refresh,
				new ProductListLoaderListener() {
					@Override
					public void onDataLoaded(List<Product> products) {
						if (isAdded()) {
							mWeekTopSellingProducts = products;
							setWeekTopSellingProducts(view);
						}
					}

					@Override
					public void onLoadingError(String error) {
						if (isAdded()) {
							setWeekTopSellingProducts(view);
							mActivity.showError(R.string.offline_error,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (isAdded()) {
												mActivity.hideError();
												getDataAndSetLists(view, true);
											}
										}
									});
						}
					}
				});

		App.getData().getInstagrams(is_refresh, new InstagramLoaderListener() {
			@Override
			public void onDataLoaded(List<Instagram> instagrams) {
				if (isAdded()) {
					mInstagrams = instagrams;
					setInstagrams(view);
				}
			}

			@Override
			public void onLoadingError(String error) {
				if (isAdded()) {
					setInstagrams(view);
					mActivity.showError(R.string.offline_error,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (isAdded()) {
										mActivity.hideError();
										getDataAndSetLists(view, true);
									}
								}
							});
				}
			}
		});

	}

	/**
	 * A null or empty mNews hides the whole gallery with GONE. Otherwise a new NewsCarouselAdapter
	 * is built on every call, with its size read from R.dimen.news_item_size.
	 */
	private void setNews(View view) {
		if (mNews == null || mNews.size() == 0)
			view.findViewById(R.id.news_gallery).setVisibility(View.GONE);
		else {
			view.findViewById(R.id.news_gallery).setVisibility(View.VISIBLE);
			UCarousel newsCarousel = (UCarousel) view
					.findViewById(R.id.view_pager);
			NewsCarouselAdapter adapter = new NewsCarouselAdapter(
					view.getContext(), mNews, R.layout.gallery_image, getFloatValue(R.dimen.news_item_size));
			newsCarousel.setAdapter(adapter);
		}
	}

	/**
	 * Same pattern as setNews, with a ViewPager and the size from R.dimen.spotlight_item_size.
	 */
	private void setWeekTopSellingProducts(View view) {
		if (isAdded()) {
			if (mWeekTopSellingProducts == null
					|| mWeekTopSellingProducts.size() == 0)
				view.findViewById(R.id.week_top_selling).setVisibility(
						View.GONE);
			else {
				view.findViewById(R.id.week_top_selling).setVisibility(View.VISIBLE);
				ViewPager weekTopSellingPager = (ViewPager) view
						.findViewById(R.id.week_top_selling_view_pager);
				TopSellingAdapter adapter = new TopSellingAdapter(
						view.getContext(), mWeekTopSellingProducts,
						R.layout.product_small_spotlight, getFloatValue(R.dimen.spotlight_item_size));
				weekTopSellingPager.setAdapter(adapter);
			}
		}
	}

	private void setInstagrams(View view) {
		if (isAdded()) {
			if (mInstagrams == null || mInstagrams.size() == 0)
				view.findViewById(R.id.instagram).setVisibility(View.GONE);
			else {
				view.findViewById(R.id.instagram).setVisibility(View.VISIBLE);
				ViewPager instagramCarousel = (ViewPager) view
						.findViewById(R.id.instagram_view_pager);
				// Passes a fixed 1f where the other carousels read their size from a resource.
				InstagramAdapter adapter = new InstagramAdapter(view
						.getContext(), mInstagrams,
						R.layout.instagram_home_item, 1f);
				instagramCarousel.setAdapter(adapter);
			}
		}
	}

	private void setCategories(View view) {
		if (isAdded()) {
			if (mCategories == null || mCategories.size() == 0)
				view.findViewById(R.id.categories).setVisibility(View.GONE);
			else {
				view.findViewById(R.id.categories).setVisibility(View.VISIBLE);
				// Looks the list up again by the same id used in onCreateView and replaces the
				// field with the result.
				mCategoriesList = (ListView) view
						.findViewById(R.id.home_categories_list);

				CategoryAdapter adapter = new CategoryAdapter(view.getContext(),
						R.layout.category_image_name_header, mCategories);
				mCategoriesList.setAdapter(adapter);
			}
		}
	}

	/**
	 * getString(link) runs at click time, so the resource is resolved only when the button is
	 * pressed.
	 */
	private void setSocialLink(View view, int id, final int link) {
		if (isAdded())
			view.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.getSystemIntents().openLink(getString(link));
				}
			});
	}

	/**
	 * Reads a float resource, following references because resolveRefs is true. If getValue
	 * throws, for example because the resource is missing, the exception is swallowed and the
	 * default 0.53f is returned.
	 */
	private float getFloatValue(int id){
		float value = 0.53f;
		try {
			TypedValue outValue = new TypedValue();
			getResources().getValue(id, outValue, true);
			value = outValue.getFloat();
		}catch (Exception e){}

		return value;
	}

	@Override
	public void onCouponsDownloaded(List<Coupon> list) {
		// No read count is available, so 0 is passed and only the list size is shown.
		drawCouponsView(0, list.size());
	}

	@Override
	public void onCouponDownloadError(String s) {
		// On a download error the badge shows 0.
		drawCouponsView(0, 0);
	}
}
