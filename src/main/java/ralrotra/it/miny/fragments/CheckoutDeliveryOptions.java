/*
 * Shows the delivery step of checkout: it loads carriers, lists them with one selected, and sends
 * each selection to the server as the cart's carrier. After the list is set up, the fragment
 * observes the cart manager and asks for a remote sync. Each sync result sets the gift checkbox
 * from the remote cart and marks shipping as free when the taxed shipping total is 0. The chosen
 * carrier id survives recreation through the saved state, and the activity's Next button opens the
 * payment step only once a carrier is chosen.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.linearlistview.LinearListView;

import java.util.List;

import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.CheckoutActivity;
import ralrotra.it.miny.adapters.CarriersListAdapter;
import ralrotra.it.miny.cart.CartManagerObserver;
import ralrotra.it.miny.cart.CartOperationListener;
import ralrotra.it.miny.listeners.DeliveryOptionsLoaderListener;
import ralrotra.it.miny.listeners.SelectionListener;
import ralrotra.it.miny.pojos.Carrier;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * @see ralrotra.it.miny.cart.MiNyCartManager
 * @see ralrotra.it.miny.adapters.CarriersListAdapter
 * @see ralrotra.it.miny.pojos.Carrier
 */
public class CheckoutDeliveryOptions extends MiNyBaseFragment
		implements CartManagerObserver
{
	private static final String TAG = "CheckoutDeliveryOptions";

	/**
	 * True on a fresh start and false once state is restored; it is passed to the delivery options
	 * loader as its force flag.
	 */
	private boolean mForceUpdate = true;

	private CheckoutActivity mActivity;

	private Button mBtnCheckout;
	private CheckBox mCheckBoxGift;
	private LinearListView mCarriersList;
	private CarriersListAdapter mCarriersAdapter;
	/**
	 * Null until a carrier is chosen or restored, and the Next button checks it.
	 */
	private String mSelectedCarrierId;
	
	@Override
	public View onCreateView(LayoutInflater p_Inflater, ViewGroup p_Container,
			Bundle p_SavedInstanceState) {
		// get the root layout as a view
		View fragmentLayout = p_Inflater.inflate(R.layout.checkout_delivery,
				p_Container, false);

		mCheckBoxGift = (CheckBox) fragmentLayout.findViewById(R.id.checkbox_gift);
		mBtnCheckout = (Button) getActivity().findViewById(R.id.btn_checkout);

		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			mActivity = (CheckoutActivity) getActivity();
		} catch (Exception e) { }

		if(mActivity != null)
			mActivity.setTabNumber(3);

		// from now on, the new cart step is DELIVERY OPTIONS
		App.getCartManager().setStep(2);

		// The Next button belongs to the activity and is shared with the other steps, so this
		// replaces its click listener.
		mBtnCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no carrier chosen, a toast is shown and the user stays on this step.
				if(mSelectedCarrierId != null) {
					showPreloader();
					App.getRouter().openSectionByTag(getActivity(), R.string.section_checkout_payment);
				} else {
					UToast.show(getActivity(), R.string.missing_delivery);
				}
			}
		});

		// A restored selection is kept, and the loader is called with a false force flag.
		if(savedInstanceState != null) {
			mSelectedCarrierId = savedInstanceState.getString("selected_carrier_id");
			mForceUpdate = false;
		}

		getDeliveryOptionsAndSetList();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("selected_carrier_id",mSelectedCarrierId);
	}

	private void getDeliveryOptionsAndSetList() {
		showPreloader();

		App.getData().getDeliveryOptions(mForceUpdate, new DeliveryOptionsLoaderListener() {
			@Override
			public void onDataLoaded(List<Carrier> carriers) {
				if(isAdded()) {
					// The list view is looked up on the activity each time the carriers arrive.
					mCarriersList = (LinearListView) getActivity().findViewById(R.id.delivery_options_list);
					mCarriersAdapter = new CarriersListAdapter(getActivity(),R.layout.carrier_list_item,carriers,mSelectedCarrierId);

					// Each selection is stored and sent to the server while the preloader shows,
					// then the adapter is redrawn to show the new choice.
					mCarriersAdapter.setSelectionListener(new SelectionListener() {
						@Override
						public void onSelectionChanged(String id) {
							ULog.d(TAG, "selected carrier: " + id);
							showPreloader();
							mSelectedCarrierId = id;
							selectRemoteCarrier();
							mCarriersAdapter.notifyDataSetChanged();
						}
					});
					// Selecting the first carrier runs the selection listener, so a carrier is
					// sent to the server straight after loading; a restored choice is kept.
					if(mSelectedCarrierId == null)
						mCarriersAdapter.select(0);

					mCarriersList.setAdapter(mCarriersAdapter);

					// The observer is added only once mCarriersAdapter exists, because
					// onCartSynched calls methods on it.
					App.getCartManager().addObserver(CheckoutDeliveryOptions.this);
					//requiring a new synchronization to set the chosen carrier
					App.getCartManager().remoteSynch(null);
				}
			}

			@Override
			public void onLoadingError(String error) {
				ULog.d(TAG,error);
				if(isAdded()) {
					hidePreloader();
					// The retry button hides the error and runs the whole load again.
					showError(R.string.get_delivery_options_error, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isAdded()) {
								hideError();
								getDeliveryOptionsAndSetList();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Sends mSelectedCarrierId as the cart's carrier. On a server error a toast is shown, but the
	 * local selection is kept.
	 */
	private void selectRemoteCarrier() {
		App.getCartManager().setCarrier(mSelectedCarrierId, new CartOperationListener() {
			@Override
			public void onOperationSuccess(String JSONresult) {
				if(isAdded())
					hidePreloader();
			}

			@Override
			public void onOperationError(String errorMsg) {
				if(isAdded()) {
					hidePreloader();
					UToast.show(getActivity(),R.string.server_error);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		mBtnCheckout.setText(R.string.next_checkout_button_cart);

		// from now on, the new cart step is DELIVERY OPTIONS
		App.getCartManager().setStep(2);

		MiNyAnalyticUtils.checkoutDeliveryOptionsScreen();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Added again by the next load, once the list is back.
		App.getCartManager().removeObserver(this);
	}

	@Override
	public void onLocalCartUpdated() {
	}

	@Override
	public void onLocalCartUpdateError() {
	}

	@Override
	public void onCartSynched(String jsonResult) {
		// Needs an attached fragment and a remote cart from the activity, otherwise the sync
		// result is ignored.
		if (isAdded() && mActivity != null && mActivity.getRemoteCart() != null) {
			try {
				// The gift flag is checked when the remote value equals "1". The checked state is
				// set before this sync's listener is attached, so the first sync's value is not
				// sent back as a gift change.
				mCheckBoxGift.setChecked("1".equals(mActivity.getRemoteCart().getGift()));
				mCheckBoxGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						showPreloader();

						App.getCartManager().setGift(isChecked, new CartOperationListener() {
							@Override
							public void onOperationSuccess(String JSONresult) {
								hidePreloader();
							}

							@Override
							public void onOperationError(String errorMsg) {
								hidePreloader();
							}
						});

					}
				});

				// A taxed shipping total of exactly 0 switches the adapter to free shipping, and
				// any other value switches it back.
				if (mActivity.getRemoteCart().getTotal_shipping_tax_incl() == 0)
					mCarriersAdapter.setFreeShipping();
				else
					mCarriersAdapter.desetFreeShipping();

			} catch (Exception ex) {}

			// Placed after the try, so the preloader is hidden even when reading the remote cart
			// throws.
			hidePreloader();
		}
	}

	@Override
	public void onCartSynchError(String cartManagerError) {

	}
}
