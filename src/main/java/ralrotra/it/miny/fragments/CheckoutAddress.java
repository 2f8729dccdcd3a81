/*
 * Runs the address step of checkout: it loads the user's saved addresses, lists them by alias in a
 * billing spinner and a delivery spinner, and shows the details of the chosen address. When the
 * checkout button is pressed, it saves both address ids and the order comment to the cart, then
 * opens the delivery options section. The spinner listeners write the chosen Address into
 * mBillingAddress and mDeliveryAddress and their positions into the index fields, which the
 * checkout button and the spinner setup methods read back. A static flag tied to the same-address
 * checkbox makes delivery follow billing and hides the delivery section. Every async callback
 * checks isAdded before touching the UI.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.CheckoutActivity;
import ralrotra.it.miny.adapters.StandardSpinnerAdapter;
import ralrotra.it.miny.cart.CartOperationListener;
import ralrotra.it.miny.listeners.AddressListLoaderListener;
import ralrotra.it.miny.pojos.Address;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class CheckoutAddress extends MiNyBaseFragment{

	private static final String TAG = "CheckoutAddress";

	private List<Address> mAddresses;

	private View		mDeliveryLayout;
	private Button 		mBtnCheckout;
	private Address 	mBillingAddress;
	private Address 	mDeliveryAddress;
	private Button		mBtnDeliveryInfoUpdate;
	private Button		mBtnBillingInfoUpdate;

	private	EditText		mTxtComment;

	private Spinner					mBillingSpinner;
	private Spinner					mDeliverySpinner;

	/**
	 * Static, so the checkbox choice is shared by every instance of this fragment and outlives a
	 * recreated fragment in the same process; it is not written to the saved state bundle.
	 */
	private static boolean 			useBillingAddressForDelivery = true;
	/**
	 * Spinner positions of the chosen addresses in mAddresses, or -1 while none is chosen or the
	 * list is empty; the setUp spinner methods reselect these before falling back to the ids
	 * stored in the cart.
	 */
	private int						mBillingAddressIndex = -1;
	private int 					mDeliveryAddressIndex = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.checkout_address, container, false);
		// The cart step is set to 1 here and then to 2 in onResume, which runs after creation.
		App.getCartManager().setStep(1);
		mDeliveryLayout  	= v.findViewById(R.id.delivery_address_layout);
		mTxtComment 		= (EditText) v.findViewById(R.id.address_comment);
		mBtnDeliveryInfoUpdate 	= (Button) v.findViewById(R.id.address_delivery_info_update);
		mBtnBillingInfoUpdate = (Button) v.findViewById(R.id.address_billing_info_update);
		return v;
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The checkout button belongs to the hosting activity's layout, not to this fragment's
		// view, so it is looked up through getActivity.
		mBtnCheckout		= (Button) getActivity().findViewById(R.id.btn_checkout);

		// Restores the addresses that onSaveInstanceState stored under the same keys; a failed
		// read or cast is swallowed and leaves the field null, which the checkout button treats as
		// a missing address.
		if(savedInstanceState != null) {
			try {
				mDeliveryAddress = (Address) savedInstanceState.getSerializable("delivery_address");
			}
			catch (Exception ignored){}
			try {
				mBillingAddress = (Address) savedInstanceState.getSerializable("billing_address");
			}
			catch (Exception ignored){}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mBtnCheckout.setText(R.string.next_checkout_button_cart);

		App.getCartManager().setStep(2);

		showPreloader();

		// The cast fails if the host is not a CheckoutActivity; the exception is ignored so the
		// rest of the setup still runs.
		try {
            ((CheckoutActivity) getActivity()).setTabNumber(2);
        } catch (Exception ignored) { }

		Button btnNewAddress 					= (Button) getActivity().findViewById(R.id.address_add_address);

		// Opens the address section with no address bundle, unlike the two update buttons below,
		// which pass the current address.
		btnNewAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				App.getRouter().openSectionByTag(getActivity(), R.string.section_address);
			}
		});

		// Listeners are set again on every onResume; each set call replaces the previous listener
		// rather than adding another.
		mBtnCheckout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
	            // While the checkbox is ticked, delivery is forced to the billing address here, so
	            // any earlier choice in the delivery spinner is discarded; a null delivery address
	            // also falls back to billing.
	            if(mDeliveryAddress == null || useBillingAddressForDelivery)
		            mDeliveryAddress = mBillingAddress;

                // Only ids are sent to the cart, so both addresses need a non-null id; otherwise
                // the user sees a toast and nothing is sent.
                if (mBillingAddress == null || mBillingAddress.getId() == null
		                || mDeliveryAddress == null || mDeliveryAddress.getId() == null) {
                    UToast.show(getActivity(), R.string.missing_address);
                    hidePreloader();
                } else {
                    showPreloader();
                    // The comment is sent only after the addresses are saved, and the delivery
                    // options section opens only after both calls succeed; either failure shows a
                    // server error and hides the preloader.
                    App.getCartManager().setSelectedAddresses(mBillingAddress.getId(), mDeliveryAddress.getId(), new CartOperationListener() {
                        @Override
                        public void onOperationSuccess(String JSONresult) {
							// A null editor text is sent as an empty string.
							if (isAdded()) {		                        App.getCartManager().setComment(mTxtComment.getText() != null ? mTxtComment.getText().toString() : "", new CartOperationListener() {
									@Override
									public void onOperationSuccess(String JSONresult) {
										if (isAdded()) {
											ULog.wtf("COMMENT_TEST", JSONresult);
											// Resyncs the cart with no listener, so the navigation
											// on the next line does not wait for the result.
											App.getCartManager().remoteSynch(null);
											App.getRouter().openSectionByTag(getActivity(), R.string.section_checkout_delivery_options);
										}
									}

									@Override
									public void onOperationError(String errorMsg) {
										if (isAdded()) {
											UToast.show(getActivity(), R.string.server_error);
											hidePreloader();
										}
									}
								});
							}
                        }


                        @Override
                        public void onOperationError(String errorMsg) {
							if (isAdded()) {
								UToast.show(getActivity(), R.string.server_error);
								hidePreloader();
							}
                        }
                    });
                }
            }
        });

		mBtnDeliveryInfoUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The address goes under the "address" key only when one is chosen; otherwise
					// the section opens with an empty bundle.
					Bundle fromCheckoutAddress = new Bundle();
					if(mDeliveryAddress != null)
						fromCheckoutAddress.putSerializable("address", mDeliveryAddress);
					App.getRouter().openSectionByTag(getActivity(), R.string.section_address, fromCheckoutAddress);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		mBtnBillingInfoUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
                    Bundle fromCheckoutAddress = new Bundle();
					if(mBillingAddress != null)
						fromCheckoutAddress.putSerializable("address", mBillingAddress);
					App.getRouter().openSectionByTag(getActivity(), R.string.section_address, fromCheckoutAddress);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		// The cart is resynced and the address list reloaded on every resume, so the spinners are
		// rebuilt each time the fragment comes back to the front.
		App.getCartManager().remoteSynch(null);

		getAddressesAndSetLists();
		MiNyAnalyticUtils.checkoutAddressScreen();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onActivityCreated.
		outState.putSerializable("delivery_address", mDeliveryAddress);
		outState.putSerializable("billing_address", mBillingAddress);
	}

	private void getAddressesAndSetLists() {
		App.getData().getAddresses(true, new AddressListLoaderListener() {
			@Override
			public void onDataLoaded(List<Address> data) {
				if (isAdded()) {
					// A null result becomes an empty list, so mAddresses is non-null from here on;
					// the spinner listeners and setupDeliveryAddressInfo depend on that.
					mAddresses = (data == null) ? new ArrayList<Address>() : data;

					// The delivery section starts hidden; showHideDeliverySection below reveals it
					// only when the checkbox is cleared.
					mDeliveryLayout.setVisibility(View.GONE);

					CheckBox sameAddress = (CheckBox) getActivity().findViewById(R.id.checkbox_same_address);
					sameAddress.setChecked(useBillingAddressForDelivery);
					sameAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							useBillingAddressForDelivery = isChecked;
							showHideDeliverySection();
						}
					});
					showHideDeliverySection();

					mBillingSpinner			= (Spinner) getActivity().findViewById(R.id.billing_address_spinner);
					mDeliverySpinner	 	= (Spinner) getActivity().findViewById(R.id.delivery_address_spinner);

					ArrayList<CharSequence> spinnerAddressElements = new ArrayList<>();

					for(int i = 0; i < mAddresses.size(); i++) {
						spinnerAddressElements.add(mAddresses.get(i).getAlias());
					}

					// With no addresses, both spinners show this single placeholder entry, so
					// position 0 maps to no address in the listeners below.
					ArrayList<CharSequence> noAddressList = new ArrayList<>();
					noAddressList.add(getString(R.string.no_address_create_one));

					mBillingSpinner.setAdapter(new StandardSpinnerAdapter(
							getActivity(), R.layout.spinner_quantity_item, spinnerAddressElements.size() > 0 ? spinnerAddressElements : noAddressList));

					mDeliverySpinner.setAdapter(new StandardSpinnerAdapter(
							getActivity(), R.layout.spinner_quantity_item, spinnerAddressElements.size() > 0 ? spinnerAddressElements : noAddressList));

					mBillingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Positions match mAddresses indexes because the adapter was built
							// from that list in order; with an empty list, the placeholder row
							// yields a null address and index -1.
							if (mAddresses != null && mAddresses.size() > 0) {
								setupBillingAddressInfo(mAddresses.get(position));
								mBillingAddressIndex = position;
							} else {
								setupBillingAddressInfo(null);
								mBillingAddressIndex = -1;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});

					mDeliverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							if (mAddresses != null && mAddresses.size() > 0) {
								setupDeliveryAddressInfo(mAddresses.get(position));
								mDeliveryAddressIndex = position;
							} else {
								setupDeliveryAddressInfo(null);
								mDeliveryAddressIndex = -1;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});
					// Selections are restored only after the adapters and listeners are in place,
					// so the listeners fill in the address fields and indexes.
					setUpBillingAddressSpinner();
					setUpDeliveryAddressSpinner();
					hidePreloader();
				}
			}

			@Override
			public void onLoadingError(String errorMsg) {
				if (isAdded()) {
					hidePreloader();
					// The retry button clears the error and repeats the whole load, which rebuilds
					// the adapters and listeners.
					showError(R.string.get_addresses_error, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(isAdded()) {
								hideError();
								getAddressesAndSetLists();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Fills the billing recap from the given address and stores it as the billing address; the
	 * field is set even when the fragment is detached.
	 */
	private void setupBillingAddressInfo(Address a) {
		if (isAdded()) {
			// This tests the list, not the argument, so a non-null address is expected whenever
			// addresses exist.
			if (mAddresses != null && mAddresses.size() > 0) {
				// The address line joins address1 with a non-empty address2 on a new line, so
				// "Main St 1" and "Flat 2" give two lines. The phone shows the mobile number
				// unless it is null or blank, and the landline otherwise.
				getActivity().findViewById(R.id.billing_address_layout).setVisibility(View.VISIBLE);
				((TextView) getActivity().findViewById(R.id.address_billing_info_name_lastname)).setText(a.getFirstname() + " " + a.getLastname());
				((TextView) getActivity().findViewById(R.id.address_billing_info_address)).setText(a.getAddress1() + ((a.getAddress2() != null && a.getAddress2().length() > 0) ? "\n" + a.getAddress2() : ""));
				((TextView) getActivity().findViewById(R.id.address_billing_info_cap)).setText(a.getPostcode());
				((TextView) getActivity().findViewById(R.id.address_billing_info_province)).setText(a.getCity());
				((TextView) getActivity().findViewById(R.id.address_billing_info_phone)).setText((a.getPhone_mobile() != null && a.getPhone_mobile().trim().length() > 0) ? a.getPhone_mobile() : a.getPhone());
			} else {
				getActivity().findViewById(R.id.billing_address_layout).setVisibility(View.GONE);
			}
		}
		mBillingAddress = a;
	}

	private void setupDeliveryAddressInfo(Address a) {
		if (isAdded()) {
			// mAddresses must already be set; getAddressesAndSetLists assigns it before attaching
			// the spinner listener that calls this.
			if(mAddresses.size() > 0) {
				getActivity().findViewById(R.id.delivery_address_layout_recap).setVisibility(View.VISIBLE);
				((TextView)getActivity().findViewById(R.id.address_delivery_info_name_lastname)).setText(a.getFirstname() + " "+a.getLastname());
				((TextView)getActivity().findViewById(R.id.address_delivery_info_address)).setText(a.getAddress1() + ((a.getAddress2() != null && a.getAddress2().length() > 0)? "\n"+a.getAddress2(): ""));
				((TextView)getActivity().findViewById(R.id.address_delivery_info_cap)).setText(a.getPostcode());
				((TextView)getActivity().findViewById(R.id.address_delivery_info_province)).setText(a.getCity());
				((TextView)getActivity().findViewById(R.id.address_delivery_info_phone)).setText((a.getPhone_mobile() != null && a.getPhone_mobile().trim().length() > 0)? a.getPhone_mobile(): a.getPhone());
			} else {
				getActivity().findViewById(R.id.delivery_address_layout_recap).setVisibility(View.GONE);
			}
		}
		mDeliveryAddress = a;
	}

	private void showHideDeliverySection() {
		// Visibility is changed only when it differs from the target state for the current
		// checkbox value.
		if(useBillingAddressForDelivery && mDeliveryLayout.getVisibility() == View.VISIBLE)
			mDeliveryLayout.setVisibility(View.GONE);
		if(!useBillingAddressForDelivery && mDeliveryLayout.getVisibility() != View.VISIBLE)
			mDeliveryLayout.setVisibility(View.VISIBLE);
		// Keeps the delivery address in step with billing while the checkbox is ticked, and gives
		// it back the one the delivery spinner shows once the checkbox is cleared.
		if(useBillingAddressForDelivery)
			mDeliveryAddress = mBillingAddress;
		else if(mDeliveryAddressIndex != -1)
			mDeliveryAddress = mAddresses.get(mDeliveryAddressIndex);
	}

	/**
	 * Sets the delivery address spinner from the stored one
	 */
	private void setUpDeliveryAddressSpinner() {
		// A position picked earlier in this fragment wins; otherwise the delivery id stored in the
		// cart is looked up and selected without animation, and an unknown id leaves the spinner
		// on its first entry.
		if (mDeliveryAddressIndex != -1 && mDeliverySpinner != null) {
			mDeliverySpinner.setSelection(mDeliveryAddressIndex);
		} else {
			String id = App.getCartManager().getDeliveryAddresses();
			if (id != null) {
				int position = findAddressPosition(id);
				if (position != -1) mDeliverySpinner.setSelection(position, false);
			}
		}
	}

	/**
	 * Sets the billing address spinner from the stored one
	 */
	private void setUpBillingAddressSpinner() {
		// Follows the same order as the delivery spinner, using the billing id stored in the cart.
		if (mBillingAddressIndex != -1 && mBillingSpinner != null) {
			mBillingSpinner.setSelection(mBillingAddressIndex);
		} else {
			String id = App.getCartManager().getBillingAddresses();
			if (id != null) {
				int position = findAddressPosition(id);
				if (position != -1) mBillingSpinner.setSelection(position, false);
			}
		}
	}

	/**
	 * Finds an address in a list by address id. Returns -1 if not found.
	 * @param addressId the address id we look for
	 * @return           the position of the address
	 */
	private int findAddressPosition(String addressId) {
		// Blank or null ids never match, and null entries are skipped. Otherwise the first exact
		// string match wins, so id "7" in a list with ids "3", "7", "9" gives 1.
		if (addressId == null || addressId.trim().isEmpty()) return -1;
		for (int i = 0; i < mAddresses.size(); i++){
			Address address = mAddresses.get(i);
			if (address != null && addressId.equals(address.getId())) {
				return i;
			}
		}
		return -1;
	}

}
