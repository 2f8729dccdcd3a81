/*
 * Shows the user's saved addresses in a list, with a link that opens the address section through
 * the app router. The title view is found in onCreateView and set in onViewCreated. onResume then
 * rebinds the link and fetches the addresses again, so the list is rebuilt each time the fragment
 * resumes. A failed load shows an offline error whose retry button repeats the same request.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;

import java.util.List;

import ralrotra.common.ui.TextViewUtilities;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.AddressListAdapter;
import ralrotra.it.miny.listeners.AddressListLoaderListener;
import ralrotra.it.miny.pojos.Address;

public class Addresses extends MiNyBaseFragment {

	/* Log tag */
	private static final String TAG = "Adresses";

	/* View elements */
	private TextView mTxtTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// inflate layout
		final View v = inflater.inflate(R.layout.addresses, container, false);

		// init view
		mTxtTitle = (TextView) v.findViewById(R.id.welcome_header_textview);
		
		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// init view
		mTxtTitle.setText(getString(R.string.addresses));
	}

	@Override
	public void onResume() {
		super.onResume();

		final View v = getView();
		final Context context = v.getContext();

		// Bound again on every resume, replacing the listener set the previous time.
		final TextView btn_newAddress = (TextView) v.findViewById(R.id.btn_add_address);
		TextViewUtilities.setUnderlined(btn_newAddress);

		btn_newAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getRouter().openSectionByTag(context, R.string.section_address);
			}
		});

		getAddressAndSetList(v);
	}

	/**
	 * Get addresses from server and init list
	 */
	private void getAddressAndSetList(final View view) {
		showPreloader();
		App.getData().getAddresses(true, new AddressListLoaderListener() {
			@Override
			public void onDataLoaded(List<Address> addresses) {

				// Both callbacks stop if the fragment was detached while the request ran.
				if (!isAdded()) {
					return;
				}
				hidePreloader();
				LinearListView addressList = (LinearListView) view.findViewById(R.id.address_list);
				// A fresh adapter is made on each load; the list shows the empty view when
				// addresses has no items.
				AddressListAdapter adapter = new AddressListAdapter(view.getContext(), R.layout.address_list_item_noradio, addresses);
				addressList.setAdapter(adapter);
				addressList.setEmptyView(view.findViewById(R.id.empty));
			}

			@Override
			public void onLoadingError(String error) {

				if (!isAdded()) {
					return;
				}
				hidePreloader();
				showError(R.string.offline_error, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry hides the alert and calls this method again with the same root
						// view, which shows the preloader anew.
						if (!isAdded()) {
							return;
						}
						// dismiss current alert
						hideError();
						// init new list
						getAddressAndSetList(view);
					}
				});
			}
		});
	}
}
