/*
 * Lets the user create a new address or edit an existing one, depending on whether the arguments
 * hold a serialized Address under "address". On activity creation it loads the countries and fills
 * the country spinner with a placeholder first; in edit mode it copies the old values into the
 * fields. Picking a country loads its provinces into a second spinner, which is hidden when there
 * are none. The confirm button runs the annotation validator, whose callback checks the spinners,
 * builds an Address and sends it with POST for a new one or PUT for an edit, closing the activity
 * on success. Every path that ends without a request in flight hides the preloader shown by the
 * click.
 */
package ralrotra.it.miny.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.MaxLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.util.ArrayList;
import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.FormHelper;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.CountriesAdapter;
import ralrotra.it.miny.listeners.CountryLoaderListener;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.Address;
import ralrotra.it.miny.pojos.Country;

public class AddressForm extends MiNyBaseFragment {

	private static final String TAG = "NewAddressForm";

	// fields
 	private TextView txtTitle;
	@NotEmpty(messageId = R.string.mandatory_field, order = 0)
	private EditText txtAlias;
	@NotEmpty(messageId = R.string.mandatory_field, order = 1)
	private EditText txtName;
	@NotEmpty(messageId = R.string.mandatory_field, order = 2)
	private EditText txtSurname;
	/**
	 * Fiscal code must be non-empty and then match 4 to 16 letters, digits, hyphens or dots; for
	 * example "AB-12.C" passes and "AB1" fails.
	 */
	@NotEmpty(messageId = R.string.mandatory_field, order = 3)
	@RegExp(messageId = R.string.wrong_field_format, order = 4, value = "[0-9A-Za-z-.]{4,16}")
	private EditText txtFiscalCode;
	/**
	 * VAT is optional: the pattern accepts empty text and bars only <, >, =, { and }, and the
	 * length cap is 32 characters.
	 */
	@RegExp(messageId = R.string.wrong_field_format, order = 5, value = "[^<>={}]*$")
	@MaxLength(messageId = R.string.wrong_field_format, order = 6, value = 32)
	private EditText txtVAT;
	@NotEmpty(messageId = R.string.mandatory_field, order = 7)
	private EditText txtAddress;
	@NotEmpty(messageId = R.string.mandatory_field, order = 8)
	private EditText txtCity;
	@NotEmpty(messageId = R.string.mandatory_field, order = 9)
	private EditText txtZip;
	private Spinner country;
	private Spinner province;
	private Button btnConfirm;
	private LinearLayout provinceContainer;
	private CountriesAdapter countryAdapter;
	private CountriesAdapter provinceAdapter;
	/**
	 * "-1" means nothing is chosen; it is also the id given to each spinner's placeholder row, so
	 * picking the placeholder resets the selection.
	 */
	private String selectedCountry = "-1";
	private String selectedProvince = "-1";

	/**
	 * The mode is derived in getCurrentMode from the arguments and never stored.
	 */
	private static final int MODE_ADD = 0;
	private static final int MODE_MODIFY = 1;

	/**
	 * Must run before anything touches the view fields; onActivityCreated calls it first.
	 */
	private void findViews(View v) {
		txtTitle = (TextView) v.findViewById(R.id.txt_title);
		txtAlias = (EditText) v.findViewById(R.id.txt_alias);
		txtName = (EditText) v.findViewById(R.id.txt_name);
		txtSurname = (EditText) v.findViewById(R.id.txt_surname);
		txtFiscalCode = (EditText) v.findViewById(R.id.txt_fiscal_code);
		txtVAT = (EditText) v.findViewById(R.id.txt_vat);
		txtAddress = (EditText) v.findViewById(R.id.txt_address);
		txtCity = (EditText) v.findViewById(R.id.txt_city);
		txtZip = (EditText) v.findViewById(R.id.txt_zip);
		country = (Spinner) v.findViewById(R.id.country);
		province = (Spinner) v.findViewById(R.id.province);
		btnConfirm = (Button) v.findViewById(R.id.btn_confirm);
		provinceContainer = (LinearLayout) v
				.findViewById(R.id.province_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.address_form, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View v = getView();
		final Context context = v.getContext();
		final Activity activity = getActivity();
		findViews(v);
		FormHelper.closeKeyobardOnTouch(country);
		FormHelper.closeKeyobardOnTouch(province);
		// Kept so the click listener can pass the fragment itself to the validator, which reads
		// its annotated fields.
		final Fragment f = this;

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preloader is shown here and hidden by the callback on every failing path or
				// server reply.
				showPreloader();
				FormValidator.validate(f, new AddressValidationCallback(
						context, activity));
			}
		});
		// Countries load on every creation, a restore too, so the spinners are never left empty.
		showPreloader();
		App.getData().getCountries(false, new CountryLoaderListener() {
			@Override
			public void onDataLoaded(List<Country> countries) {
				// Both callbacks check isAdded because the reply can arrive after the fragment is
				// detached, when getString would throw.
				if (isAdded()) {
					hidePreloader();
					List<Country> _countries = new ArrayList<Country>();
					// The placeholder goes at index 0 with id "-1", so positions in the spinner
					// match indexes in _countries.
					Country noCountry = new Country("-1",
							getString(R.string.select_country));
					_countries.add(noCountry);
					_countries.addAll(countries);
					setSpinners(context, _countries);
					if (getCurrentMode() == MODE_MODIFY) {
						txtTitle.setText(getString(R.string.modify_address));
						btnConfirm.setText(getString(R.string.modify_address));
						Address address = (Address) getArguments()
								.getSerializable("address");
						txtAlias.setText(address.getAlias());
						txtName.setText(address.getFirstname());
						txtSurname.setText(address.getLastname());
						txtFiscalCode.setText(address.getDni());
						if (address.getVat_number() != null)
							txtVAT.setText(address.getVat_number());
						txtAddress.setText(address.getAddress1());
						txtCity.setText(address.getCity());
						txtZip.setText(address.getPostcode());
						// Moving the spinner to the saved country triggers onItemSelected, which
						// loads that country's provinces and there selects the saved state.
						country.setSelection(getItemPosition(
								address.getId_country(), _countries));
					}
				}
			}

			@Override
			public void onLoadingError(String error) {
				if (isAdded()) {
					hidePreloader();
					ULog.e(TAG, error);
					UToast.show(context, getString(R.string.server_error));
				}
			}
		});
	}

	/**
	 * Builds the country spinner from a list that already holds the placeholder, so positions
	 * reported by the spinner index straight into _countries.
	 */
	private void setSpinners(final Context context, final List<Country> _countries) {
		countryAdapter = new CountriesAdapter(context,
				R.layout.simple_spinner_dropdown_item, _countries);
		countryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		country.setAdapter(countryAdapter);
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Every selection, including the placeholder at index 0, starts a province request
				// for that id, and drops the province of the country chosen before.
				selectedCountry = _countries.get(position).getId();
				selectedProvince = "-1";

				showPreloader();
				App.getData().getProvinces(selectedCountry,
						new CountryLoaderListener() {
							@Override
							public void onDataLoaded(List<Country> provinces) {
								if (isAdded()) {

									hidePreloader();
									final List<Country> _provinces = new ArrayList<Country>();
									Country noProvince = new Country("-1",
											getString(R.string.select_province));
									_provinces.add(noProvince);
									_provinces.addAll(provinces);
									// Size 1 means the server returned no provinces. The container
									// is hidden, and the validation callback then skips the
									// province check because it tests visibility.
									if (_provinces.size() == 1)
										provinceContainer.setVisibility(View.GONE);
									else {
										provinceContainer
												.setVisibility(View.VISIBLE);
										// A new adapter and listener are made each time and bound
										// to this country's list, so province positions index the
										// latest _provinces.
										provinceAdapter = new CountriesAdapter(
												context,
												R.layout.simple_spinner_dropdown_item,
												_provinces);
										provinceAdapter
												.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
										province.setAdapter(provinceAdapter);
										province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(
															AdapterView<?> parentView,
															View selectedItemView,
															int position,
															long id) {
														selectedProvince = _provinces
																.get(position).getId();
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> parentView) {
														selectedProvince = "-1";
													}
												});
										if (getCurrentMode() == MODE_MODIFY) {
											Address address = (Address) getArguments()
													.getSerializable("address");
											// Same lookup as for the country; if the saved state
											// is not in the list, getItemPosition gives -1.
											province.setSelection(getItemPosition(
													address.getId_state(),
													_provinces));
										}
									}
								}
							}

							@Override
							public void onLoadingError(String error) {
								if (isAdded()) {
									hidePreloader();
									UToast.show(context,
											getString(R.string.server_error));
								}
							}
						});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				selectedCountry = "-1";
			}
		});
	}

	private void serverError(Context context) {
		hidePreloader();
		UToast.show(context, R.string.server_error);
	}

	/**
	 * Linear scan by id with equals, returning the first match. For example, id "20" in
	 * [placeholder "-1", "10", "20"] gives 2, and an id that is not present, or null, gives -1.
	 */
	private int getItemPosition(String countryId, List<Country> countries) {
		int index = 0;
		for (Country country : countries)
			if (country.getId().equals(countryId))
				return index;
			else
				index++;
		return -1;
	}

	private int getCurrentMode() {
		// Requires arguments to be set on the fragment; a non-null "address" entry means edit
		// mode.
		return getArguments().getSerializable("address") != null ? MODE_MODIFY
				: MODE_ADD;
	}

	/**
	 * Inner class, so it reads the fragment's fields and spinner selections directly.
	 */
	class AddressValidationCallback extends SimpleErrorPopupCallback {

		private Activity activity;
		private static final String TAG = "AddressValidationCllbck";

		public AddressValidationCallback(Context context, Activity activity) {
			super(context);
			this.activity = activity;
		}

		@Override
		public void validationComplete(boolean result,
				List<FormValidator.ValidationFail> failedValidations, List<View> passedViews) {
			// The base callback is given every failure before this method adds its own checks.
			super.validationComplete(result, failedValidations, passedViews);
			if (result) {
				// Spinner checks run only after the annotated fields pass.
				if (selectedCountry.equals("-1")) {
					hidePreloader();
					// The error is set on the view the spinner shows for its current selection.
					countryAdapter.setError(country.getSelectedView(),
							getString(R.string.missing_country));
				} else if (selectedProvince.equals("-1")
						&& provinceContainer.getVisibility() == View.VISIBLE) {
					hidePreloader();
					provinceAdapter.setError(province.getSelectedView(),
							getString(R.string.missing_state));
				} else {
					Address newAddress = new Address();
					newAddress.setAlias(txtAlias.getText().toString());
					newAddress.setFirstname(txtName.getText().toString());
					newAddress.setLastname(txtSurname.getText().toString());
					newAddress.setDni(txtFiscalCode.getText().toString());
					// Optional values are set only when present: VAT when the field has text, and
					// state only when a province was chosen.
					if (FormHelper.isSet(txtVAT))
						newAddress.setVat_number(txtVAT.getText().toString());
					newAddress.setAddress1(txtAddress.getText().toString());
					newAddress.setCity(txtCity.getText().toString());
					newAddress.setPostcode(txtZip.getText().toString());
					newAddress.setId_country(selectedCountry);
					if (!selectedProvince.equals("-1"))
						newAddress.setId_state(selectedProvince);
					// JSON.encode or the request call may throw; the exception is caught and
					// reported like a server error.
					try {
						if (getCurrentMode() == MODE_ADD)
							MiNyServer.post(mContext, "address",
									JSON.encode(newAddress),
									new JSONServerListener() {
										@Override
										public void onResult(String jsonResult) {
											if (isAdded()) {
												hidePreloader();
												UToast.show(
														mContext,
														getString(R.string.new_address_added));
												// On success the host activity is closed, not just
												// this fragment.
												activity.finish();
											}
										}

										@Override
										public void onError(String errorMsg,
												int errorCode) {
											if (isAdded()) {
												if (errorMsg != null)
													ULog.e(TAG, errorMsg);
												serverError(mContext);
											}
										}
									});
						else if (getCurrentMode() == MODE_MODIFY) {
							Address old = (Address) getArguments()
									.getSerializable("address");
							// Only the id is carried over from the edited address; every other
							// value comes from the form.
							newAddress.setId(old.getId());
							MiNyServer.put(mContext, "address",
									JSON.encode(newAddress),
									new JSONServerListener() {
										@Override
										public void onResult(String jsonResult) {
											if (isAdded()) {
												hidePreloader();
												UToast.show(
														mContext,
														getString(R.string.address_modified));
												activity.finish();
											}
										}

										@Override
										public void onError(String errorMsg,
												int errorCode) {
											if (isAdded()) {
												if (errorMsg != null)
													ULog.e(TAG, errorMsg);
												serverError(mContext);
											}
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
						serverError(mContext);
					}
				}
			} else
				hidePreloader();
		}
	}
}
