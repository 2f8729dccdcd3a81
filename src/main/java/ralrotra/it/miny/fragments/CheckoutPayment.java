/*
 * Checkout step where the user picks a payment method and, optionally, a points discount, then
 * submits the cart as an order. Once the activity exists, two loaders run: one fills a list of
 * payment options whose selection is pushed to the cart manager and sets a PayPal flag; the other
 * fills a discount spinner whose first row means no discount and whose later rows each map to the
 * point option one index lower. updateTotals refreshes the points label, the confirm button text
 * and the adapter's cart. The confirm button posts the order only once a payment id is set, and
 * the PayPal flag decides whether the result ends checkout or goes on to payment.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.linearlistview.LinearListView;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.CheckoutActivity;
import ralrotra.it.miny.adapters.PaymentOptionListAdapter;
import ralrotra.it.miny.adapters.StandardSpinnerAdapter;
import ralrotra.it.miny.cart.CartOperationListener;
import ralrotra.it.miny.listeners.PaymentOptionsLoaderListener;
import ralrotra.it.miny.listeners.PointsLoaderListener;
import ralrotra.it.miny.listeners.SelectionListener;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.CheckoutPointOption;
import ralrotra.it.miny.pojos.Order;
import ralrotra.it.miny.pojos.PaymentOption;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class CheckoutPayment extends CartObserverFragment {

	private static final String TAG = "CheckoutPayment";
	/**
	 * Point options from the last load; a spinner position minus one indexes into this list.
	 */
	private List<CheckoutPointOption> mPointOptions;
	/**
	 * Id of the chosen payment option; it stays null until a choice is made or restored, and the
	 * confirm button will not send while it is null.
	 */
	private String mSelectedPaymentId;
	/**
	 * Id of the points option the cart manager last accepted; it is cleared when the no-discount
	 * row is accepted.
	 */
	private String mSelectedPointsId;
	private LinearListView mOptionsListView;
	private TextView mTxtAvailablePoints;
	private Button mBtnConfirm;
	private PaymentOptionListAdapter mPaymentOptionAdapter;
	private StandardSpinnerAdapter mSpinnerAdapter;
	private Spinner mDiscountSpinner;
	/**
	 * Set by checkPaypalPayment; it picks the confirm label in updateTotals and, in sendOrder,
	 * decides whether the result ends checkout or is decoded and passed to the PayPal flow.
	 */
	private boolean mPayPalSelected = false;
	/**
	 * Passed as the first argument of getPaymentOptions on each load.
	 */
	private boolean mForceUpdate = true;
	private int mFinishedLoading = 0;

	private void findViews(View rootView) {
		mOptionsListView = (LinearListView) rootView
				.findViewById(R.id.options_list);
		// The confirm button is looked up in the activity rather than in this fragment's view, so
		// it can sit outside this fragment's layout.
		mBtnConfirm = (Button) getActivity().findViewById(R.id.btn_checkout);
		mTxtAvailablePoints = (TextView) rootView
				.findViewById(R.id.txt_available_points);

		mDiscountSpinner = (Spinner) rootView
				.findViewById(R.id.discounts_spinner);

	}

	/**
	 * Spinner labels: a no-discount row first, then one row per point option in list order.
	 */
	ArrayList<CharSequence> mSpinnerDiscountList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.checkout_payment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// The cast and tab number are inside a try block, and any exception is swallowed,
			// which leaves mActivity as it was.
			mActivity = (CheckoutActivity) getActivity();
			mActivity.setTabNumber(4);
		} catch (Exception e) {
		}

		// After a restore, the previous payment and points selections are reapplied to the new
		// adapters. The options are loaded afresh: cached ones would fill the list at once, before
		// the new activity has a remote cart for its rows.
		if (savedInstanceState != null) {
			mSelectedPaymentId = savedInstanceState
					.getString("selected_payment_id");
			mSelectedPointsId = savedInstanceState
					.getString("selected_points_id");
		}

		// Both loaders run after the saved ids are read, so their adapters can reselect them; each
		// one shows the preloader and hides it when it completes.
		getPaymentOptionsAndSetList();
		getPointsOptionsAndSetList();

		// The listener is attached before either load finishes; until a payment row is chosen or
		// restored, a tap shows a toast instead of sending.
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedPaymentId != null) {
					sendOrder(v);
				} else {
					UToast.show(getActivity(), R.string.missing_payment_option);
				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the two ids are saved; the lists and adapters are rebuilt by the loaders on
		// restore.
		outState.putString("selected_payment_id", mSelectedPaymentId);
		outState.putString("selected_points_id", mSelectedPointsId);
	}

	/**
	 * Shows or hides the discount spinner and its indicator according to whether any point options
	 * exist; with no remote cart yet, it leaves both as they are.
	 */
	private void setVisibilitiesAndList(List<CheckoutPointOption> pointOptions) {
		if (mActivity.getRemoteCart() != null) {
			if (pointOptions != null && pointOptions.size() > 0) {
				mActivity.findViewById(R.id.spinner_indicator).setVisibility(
						View.VISIBLE);
				mDiscountSpinner.setVisibility(View.VISIBLE);
			} else {
				mActivity.findViewById(R.id.spinner_indicator).setVisibility(
						View.GONE);
				mDiscountSpinner.setVisibility(View.GONE);

			}
		}
	}

	private void getPaymentOptionsAndSetList() {
		showPreloader();

		// On load, a new adapter receives the options, the current selected id and the remote
		// cart, so a restored choice appears selected.
		App.getData().getPaymentOptions(mForceUpdate,
				new PaymentOptionsLoaderListener() {

					@Override
					public void onDataLoaded(
							final List<PaymentOption> paymentOptions) {
						// The callback may arrive after the fragment is detached; the isAdded
						// check skips all view work then.
						if (CheckoutPayment.this.isAdded()) {
							// init adapters
							mPaymentOptionAdapter = new PaymentOptionListAdapter(
									getActivity(),
									R.layout.payment_list_item,
									paymentOptions,
									mSelectedPaymentId,
									mActivity.getRemoteCart());

							mPaymentOptionAdapter
									.setSelectionListener(new SelectionListener() {

										@Override
										public void onSelectionChanged(
												String id) {
											// The id is stored before the cart call returns, so
											// the PayPal check below sees the new choice at once.
											mSelectedPaymentId = id;
											App.getCartManager()
													.setPaymentOption(
															mSelectedPaymentId,
															new CartOperationListener() {

																@Override
																public void onOperationSuccess(
																		String JSONresult) {
																	if (isAdded()) {
																		// Redrawing the rows lets the adapter show the new
																		// selection.
																		mPaymentOptionAdapter
																				.notifyDataSetChanged();
																		hidePreloader();
																	}
																}

																@Override
																public void onOperationError(
																		String errorMsg) {
																	if (isAdded()) {
																		UToast.show(
																				getActivity(),
																				R.string.server_error);
																		hidePreloader();
																	}
																}
															});
											// The flag is reset first because checkPaypalPayment
											// only ever sets it to true; for example, moving from
											// a PayPal row to any other row leaves it false.
											mPayPalSelected = false;
											checkPaypalPayment(paymentOptions);
										}
									});

							mOptionsListView.setAdapter(mPaymentOptionAdapter);
							// A restored choice sets the PayPal flag as a new selection would.
							if (mSelectedPaymentId != null)
								checkPaypalPayment(paymentOptions);
							hidePreloader();
						}
					}

					@Override
					public void onLoadingError(String error) {
						ULog.e(TAG, error);
						if (CheckoutPayment.this.isAdded()) {
							hidePreloader();
							// Retry hides the error and reruns this loader, which shows the
							// preloader again.
							showError(R.string.get_payments_options_error,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (isAdded()) {
												hideError();
												getPaymentOptionsAndSetList();
											}
										}
									});
						}
					}
				});
	}

	/**
	 * Precondition: mSelectedPaymentId is non-null, which holds because it is called right after a
	 * selection or a restored one. An id matching no option leaves mPayPalSelected false.
	 */
	private void checkPaypalPayment(List<PaymentOption> paymentOptions) {
		// Scans every option; the flag ends true only if the option whose id equals the selection
		// is marked as PayPal.
		for (PaymentOption option : paymentOptions) {
			if (mSelectedPaymentId.equals(option.getId())) {
				if (option.is_paypal())
					mPayPalSelected = true;
			}
		}
	}

	private void getPointsOptionsAndSetList() {
		showPreloader();
		// The spinner is shown before loading. setVisibilitiesAndList, which may hide it, is
		// called only when at least one option comes back, so an empty list leaves the spinner
		// visible with just the no-discount row.
		mDiscountSpinner.setVisibility(View.VISIBLE);
		App.getData().getPointsForCheckout(new PointsLoaderListener() {

			@Override
			public void onDataLoaded(List<CheckoutPointOption> _pointOptions) {
				// Kept so the selection listener can map a position back to an option.
				mPointOptions = _pointOptions;

				if (_pointOptions != null && _pointOptions.size() > 0) {
					setVisibilitiesAndList(_pointOptions);
				}

				mSpinnerDiscountList = new ArrayList<CharSequence>();
				mSpinnerDiscountList.add(CheckoutPayment.this
						.getString(R.string.no_discount));

				// With two options the labels are [no discount, option 0, option 1], so spinner
				// position 2 maps to mPointOptions.get(1).
				for (CheckoutPointOption option : _pointOptions) {
					mSpinnerDiscountList.add(getResources().getString(
							R.string.use_points_checkout, option.getPoints(),
							option.getDiscount()));
				}

				mSpinnerAdapter = new StandardSpinnerAdapter(mActivity,
						R.layout.spinner_quantity_item, mSpinnerDiscountList);

				mDiscountSpinner.setAdapter(mSpinnerAdapter);
				// A restored points choice is selected again, so its row is the one sent.
				for (int i = 0; i < _pointOptions.size(); i++)
					if (_pointOptions.get(i).getId().equals(mSelectedPointsId))
						mDiscountSpinner.setSelection(i + 1);

				// Each reported position, including 0, sends a points choice to the cart manager.
				mDiscountSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, final int position, long id) {
								showPreloader();
								CheckoutPointOption currentPointOption;
								// Position 0 is the no-discount row, so position n maps to option
								// n - 1 and position 0 maps to null.
								if (position > 0)
									currentPointOption = mPointOptions
											.get(position - 1);
								else
									currentPointOption = null;

								if (currentPointOption != null) {
									final CheckoutPointOption selectedOption = currentPointOption;
									App.getCartManager().setPointsToSpend(
											currentPointOption.getId(),
											new CartOperationListener() {

												@Override
												public void onOperationSuccess(
														String JSONresult) {
													if (isAdded()) {
														// The id is recorded only once the server accepts
														// it, and a remote sync with no listener follows so
														// the cart reflects the discount.
														mSelectedPointsId = selectedOption
																.getId();
														App.getCartManager()
																.remoteSynch(
																		null);
														hidePreloader();
													}
												}

												@Override
												public void onOperationError(
														String errorMsg) {
													if (isAdded()) {
														// On failure, the activity's error view offers to
														// reload the points options.
														mActivity
																.showError(
																		R.string.get_points_options_error,
																		new View.OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				mActivity
																						.hideError();
																				getPointsOptionsAndSetList();
																			}
																		});

													}
													// This runs whether or not the fragment is still
													// added.
													hidePreloader();
												}
											});
								} else {
									// Choosing no discount sends a null id; mSelectedPointsId is
									// cleared only on success, and a failure only hides the
									// preloader.
									App.getCartManager().setPointsToSpend(null,
											new CartOperationListener() {

												@Override
												public void onOperationSuccess(
														String JSONresult) {
													mSelectedPointsId = null;
													hidePreloader();
												}

												@Override
												public void onOperationError(
														String errorMsg) {
													hidePreloader();
												}
											});
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

				hidePreloader();
			}

			@Override
			public void onLoadingError(String error) {
				hidePreloader();
				// This error path checks mActivity rather than isAdded before showing the retry
				// view.
				if (mActivity != null)
					mActivity.showError(R.string.get_points_options_error,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mActivity.hideError();
									getPointsOptionsAndSetList();
								}
							});
			}
		});
	}

	@Override
	protected void updateTotals() {
		super.updateTotals();

		if (mActivity != null) {
			// The remote cart is read without a null check, so a cart must be present whenever
			// mActivity is set. MessageFormat fills the label pattern, so a pattern like "{0}
			// points" with 120 gives "120 points".
			int available_points = mActivity.getRemoteCart()
					.getAvailable_points();
			CharSequence fmt = getResources().getText(R.string.points_label);
			mTxtAvailablePoints.setText(MessageFormat.format(fmt.toString(),
					available_points));

			// The label follows mPayPalSelected as it is at this call; a selection made later
			// shows at the next totals update.
			mBtnConfirm
					.setText(mPayPalSelected ? getString(R.string.paypal_payment)
							: getString(R.string.not_paypal_payment));

			// Totals can arrive before the payment options, when no adapter exists yet; once it
			// exists, it receives the newest cart.
			if (mPaymentOptionAdapter != null)
				mPaymentOptionAdapter.updateRemoteCart(mActivity
						.getRemoteCart());
		}

	}

	private void sendOrder(View view) {
		// The context is taken from the clicked view, so the server call and the toasts in the
		// callbacks use it.
		final Context context = view.getContext();
		try {
			showPreloader();
			// The order is built by the cart manager, which the selection listeners above have
			// already updated with the payment and points choices.
			Order order = App.getCartManager().toOrder();
			ULog.d("CheckoutPayment order", JSON.encode(order));
			MiNyServer.post(context, "order", JSON.encode(order),
					new JSONServerListener() {

						@Override
						public void onResult(String jsonResult) {
							ULog.d(TAG, jsonResult);
							hidePreloader();
							// For a non-PayPal payment the order is complete: the cart is emptied,
							// the home section opens with an alert extra of 1, and the checkout
							// screen closes.
							if (!mPayPalSelected) {
								App.getCartManager().clear();
								// open alert
								Bundle extra = new Bundle();
								extra.putInt("alert", 1);
								App.getRouter().openSectionByTag(context,
										R.string.section_home, extra);

								if (mActivity != null)
									mActivity.finish();
								else
									getActivity().onBackPressed();
							} else {
								// For PayPal, the server reply is decoded as an Order and handed
								// to the activity; the cart is cleared only after payWithPaypal
								// returns.
								try {
									Order result = JSON.decode(jsonResult,
											Order.class);
									// mActivity, as above: the screen may be left by now.
									mActivity.payWithPaypal(result);
									App.getCartManager().clear();
								} catch (IOException e) {
									e.printStackTrace();
									UToast.show(context,
											R.string.order_decode_error);
								}
							}
						}

						@Override
						public void onError(String errorMsg, int errorCode) {
							hidePreloader();
							if (errorMsg != null)
								ULog.e(TAG, errorMsg);
							UToast.show(context, R.string.order_error);
						}
					});
		} catch (Exception e) {
			// Building or encoding the order can throw before any request is made; the preloader
			// is hidden and the same order error toast as onError is shown.
			hidePreloader();
			e.printStackTrace();
			UToast.show(context, R.string.order_error);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the cart manager's step to 3 on each resume, while onActivityCreated sets the
		// activity tab to 4.
		App.getCartManager().setStep(3);
		MiNyAnalyticUtils.checkoutPaymentsScreen();
	}

}
