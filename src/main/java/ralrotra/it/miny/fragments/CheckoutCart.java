/*
 * Shows the cart step of checkout. Cart products fill a swipeable list under a discount-voucher
 * header: a left swipe removes a product and offers undo, and a right swipe toggles it in the wish
 * list. Cart changes go through the cart manager from App with mStandardCartListener, which
 * refreshes totals and hides the preloader. Observer callbacks from the parent fragment refresh
 * the list when the local cart changes or syncs. The activity's shared Next button is enabled by
 * updateTotals only while the cart has products, and on start the gift flag is cleared and the
 * cart is saved at step 0.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.CheckoutActivity;
import ralrotra.it.miny.adapters.CartProductListAdapter;
import ralrotra.it.miny.cart.CartOperationListener;
import ralrotra.it.miny.cart.MiNyCartManager;
import ralrotra.it.miny.net.WishListManager;
import ralrotra.it.miny.pojos.CartLocal;
import ralrotra.it.miny.pojos.CartLocalProduct;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * @see ralrotra.it.miny.cart.MiNyCartManager
 */

public class CheckoutCart extends CartObserverFragment  {
	private static final String TAG = "CheckoutCart";

	/**
	 * Stays null when the host activity is not a CheckoutActivity, because onActivityCreated
	 * swallows the failed cast.
	 */
	protected CheckoutActivity mActivity;

	private CartProductListAdapter mProductsAdapter;

	private ListView mCartProductListView;

	private CoordinatorLayout mRootCoordinatorLayout;

	private Button mButtonVoucherOK;

	private Button mButtonCheckOut;
	private EditText mEditTextVoucher;

	/**
	 * Set in shouldDismiss before onSwipe runs, then used by the removal, the undo action and the
	 * wish-list callback, which all re-add or remove this product with its quantity.
	 */
	private CartLocalProduct mLastRemovedProduct;

	private SwipeActionAdapter mSwipeProductAdapter;

	// refreshes totals and hides the preloader whatever the outcome of the cart operation
	private CartOperationListener mStandardCartListener = new CartOperationListener() {
		// Success and error take the same path, so totals are refreshed whatever the server
		// answered.
		@Override
		public void onOperationSuccess(String JSONresult) {
			if(isAdded()) {
				updateAndHide();
			}
		}

		@Override
		public void onOperationError(String errorMsg) {
			if(isAdded()) {
				updateAndHide();
			}
		}

		private void updateAndHide() {
			if(isAdded()) {
				updateTotals();
				hidePreloader();
				hideSynchErrorMsg();
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentLayout = inflater.inflate(R.layout.checkout_cart, container, false);

		// The voucher header takes list position 0, so every adapter position below is one more
		// than its index in cartProducts.
		mCartProductListView = (ListView) fragmentLayout.findViewById(R.id.products_container);
		//inflate and add the HeaderView
		mCartProductListView.addHeaderView(
				inflater.inflate(R.layout.discount_voucher, mCartProductListView, false));
		mButtonVoucherOK = (Button) fragmentLayout.findViewById(R.id.button_voucher_ok);
		// The Next button is in the activity's layout rather than the fragment's, so it is looked
		// up through getActivity() and is the same button the delivery step uses.
		mButtonCheckOut = (Button) getActivity().findViewById(R.id.btn_checkout);

		mEditTextVoucher = (EditText) fragmentLayout.findViewById(R.id.text_view_voucher_value);
		mRootCoordinatorLayout = (CoordinatorLayout) fragmentLayout.findViewById(R.id.cartCoordinatorLayout);

		return fragmentLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A failed cast is ignored and leaves mActivity null, which skips the tab number and the
		// Next button setup.
		try {
			mActivity = (CheckoutActivity) getActivity();
		} catch (Exception e) { }

		if(mActivity != null) {
			mActivity.setTabNumber(1);
			//disable Next button
			mActivity.findViewById(R.id.btn_checkout).setEnabled(false);
		}

		//init the shopping list and the relative adapter
		mProductsAdapter = new CartProductListAdapter(getActivity(),
				R.layout.product_cart, cartProducts, getActivity());

		// The swipe adapter wraps the product adapter and is given the ListView so it can track
		// swipes on its rows.
		mSwipeProductAdapter = new SwipeActionAdapter(mProductsAdapter);
		mSwipeProductAdapter.setListView(mCartProductListView);
		mCartProductListView.setAdapter(mSwipeProductAdapter);

		// Right swipes show the favourite background and left swipes the remove background, and a
		// row counts as a normal swipe after 0.3 of its width.
		mSwipeProductAdapter
				.addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT,R.layout.swipe_list_favourite)
				.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT,R.layout.swipe_list_remove)
				.setNormalSwipeFraction(0.3f);

		mSwipeProductAdapter.setSwipeActionListener(new SwipeActionAdapter.SwipeActionListener() {
					@Override
					public boolean hasActions(int position, SwipeDirection direction) {
							return true;
					}

					@Override
					public boolean shouldDismiss(int position, SwipeDirection direction) {
						// Only left swipes dismiss the row. The product at position-1 is kept for
						// undo and onSwipe; for example, row 3 is cartProducts index 2.
						if(direction == SwipeDirection.DIRECTION_NORMAL_LEFT || direction == SwipeDirection.DIRECTION_FAR_LEFT) {
							mLastRemovedProduct = cartProducts.get(position-1);

							Snackbar snackbar = Snackbar.make(mRootCoordinatorLayout, mActivity.getString(R.string.element_removed_from_cart), Snackbar.LENGTH_INDEFINITE).setAction(R.string.undo, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(mLastRemovedProduct != null) {
										showPreloader();
										App.getCartManager().add(mLastRemovedProduct,mLastRemovedProduct.getQuantity(), mStandardCartListener);
									}
								}
							}).setActionTextColor(getResources().getColor(R.color.secondary));
							// When the snackbar leaves the window and no products are left, the
							// step is closed with a back press.
							snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
								@Override
								public void onViewAttachedToWindow(View v) {

								}

								@Override
								public void onViewDetachedFromWindow(View v) {

									if(cartProducts == null || cartProducts.size() <= 0) {
										if(getActivity() != null)
											getActivity().onBackPressed();
									}
								}
							});
							TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
							snackbarText.setTextColor(getResources().getColor(R.color.background));
							snackbar.show();
							return true;
						}else{
							return false;
						}
					}

					@Override
					public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
						// Every direction is paired with every position, and position-- removes
						// the header offset for each pair, so position 1 becomes index 0.
						for(SwipeDirection direction: directionList) {
							for(int position: positionList) {
								position--;
								if(direction == SwipeDirection.DIRECTION_NORMAL_LEFT || direction == SwipeDirection.DIRECTION_FAR_LEFT) {
									showPreloader();
									// Removes the product stored by shouldDismiss rather than
									// looking it up by position.
									App.getCartManager().remove(mLastRemovedProduct,mStandardCartListener);

								} else {
									// Copied into a local so the callback can use it. The callback
									// re-adds mLastRemovedProduct only if the fragment is
									// attached, the index is still in range and that product is
									// now in the wish list.
									int finalCurrentPosition = position;
									WishListManager.addOrRemoveFromWishList(getActivity(), cartProducts.get(position).getId() , new JSONServerListener() {
										@Override
										public void onResult(String jsonResult) {
											if(isAdded() && mLastRemovedProduct != null && cartProducts != null && finalCurrentPosition < cartProducts.size() && cartProducts.get(finalCurrentPosition).isIn_wishlist())
												//adding again to the cart
												App.getCartManager().add(mLastRemovedProduct, mLastRemovedProduct.getQuantity(), mStandardCartListener);
										}

										@Override
										public void onError(String errorMsg, int code) {

										}
									},true);
								}

							}
						}
					}
				}
		);


		// Stays disabled until updateTotals sees at least one product.
		mButtonCheckOut.setEnabled(false);

		mButtonCheckOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks the cart manager's size, not cartProducts, before it opens the address
				// step.
				if(App.getCartManager().size() > 0)
					App.getRouter().openSectionByTag(getActivity(), R.string.section_checkout_address);
				else
					UToast.show(getActivity(),R.string.empty_cart);

			}
		});

		mButtonVoucherOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is trimmed, so an entry of only spaces shows the insert-coupon toast
				// instead of reaching the cart manager.
				String couponCode = mEditTextVoucher.getText().toString().trim();
				if(!couponCode.equals("")) {
					App.getCartManager().setDiscountCoupon(couponCode, mStandardCartListener);
				} else {
					UToast.show(getActivity(),R.string.insert_coupon);
				}
			}
		});

		resetCartAndSynchToRemote();
	}

	/**
	 * Reset the cart, update the local and update the remote in the server
	 */
	private void resetCartAndSynchToRemote() {
		// Clears the gift flag on the local cart and saves the cart at step 0. The listener only
		// logs the outcome and does not update the screen.
		MiNyCartManager cartManager = App.getCartManager();
		CartLocal cartLocal = cartManager.getLocalCart();
		cartLocal = cartManager.updateGift(cartLocal, false);

		//update the local cart
		cartManager.save(cartManager.asStep(cartLocal,0), new CartOperationListener() {
			@Override
			public void onOperationSuccess(String JSONresult) {
				ULog.i(TAG,"Cart reset successfully");
			}

			@Override
			public void onOperationError(String errorMsg) {
				ULog.e(TAG, "An error has occurred while setting gift",new RuntimeException(errorMsg));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		mButtonCheckOut.setText(R.string.next_checkout_button_cart);
		MiNyAnalyticUtils.checkoutCartScreen();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops cart updates once the fragment's view is gone.
		App.getCartManager().removeObserver(this);
	}

	@Override
	public void onLocalCartUpdated() {
		// The product rows are redrawn only while the fragment is attached, after the parent has
		// handled the update.
		if(isAdded()) {
			super.onLocalCartUpdated();

			mProductsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCartSynched(String json) {
		if(isAdded()) {
			super.onCartSynched(json);

			//update totals
			updateTotals();
		}
	}

	@Override
	protected void updateTotals() {
		// The shared Next button follows cartProducts. Removing the last product leaves size 0 and
		// disables it, and any product enables it.
		if(isAdded()) {
			super.updateTotals();

			mProductsAdapter.notifyDataSetChanged();
			if(cartProducts.size() > 0) {
				mButtonCheckOut.setEnabled(true);
			} else {
				mButtonCheckOut.setEnabled(false);
			}
		}
	}

}
