/*
 * Runs the login screen. The fragment reads an optional "redirect" section from its arguments and
 * checks the email and password fields locally. It then shows the preloader and sends a
 * LoginRequest through MinyLoginHelper.login. On success it opens either the optional info form or
 * the redirect section, then finishes the activity. Register and skip also finish the activity.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.FormHelper;
import ralrotra.common.ui.TextViewUtilities;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MinyLoginHelper;
import ralrotra.it.miny.pojos.LoginRequest;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class LoginFragment extends MiNyBaseFragment {

	private static final String TAG = "Login";
	/**
	 * Default when no "redirect" argument is given, and it is compared in the success callback to
	 * decide whether to navigate.
	 */
	private static final int NO_REDIRECT = -999;

	private TextView mHeaderText;
	/**
	 * Section tag resource id, passed to openSectionByTag after a successful login.
	 */
	private int mRedirectTo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, container, false);
		mHeaderText = (TextView) view.findViewById(R.id.welcome_header_textview);
		mHeaderText.setGravity(Gravity.CENTER);
		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getArguments() is read without a null check, so this fragment must be created with an
		// arguments bundle.
		mRedirectTo = getArguments().getInt("redirect", NO_REDIRECT);

		TextView btn_forgot = (TextView) view.findViewById(R.id.btn_forgot);
		TextViewUtilities.setUnderlined(btn_forgot);
		btn_forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forgot-password section is opened with null arguments.
				App.getRouter().openSectionByTag(
						view.getContext(),
						R.string.section_forgot_password,
						null);
			}
		});

		view.findViewById(R.id.btn_login)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Context context = v.getContext();
						EditText emailInput = (EditText) view
								.findViewById(R.id.email);
						EditText passwordInput = (EditText) view
								.findViewById(R.id.password);

						// The checks run in order: both fields set, then email format, then the
						// network call. For example, an empty password only shows missing_fields
						// and sends no request.
						if (FormHelper.isSet(emailInput)
								&& FormHelper.isSet(passwordInput)) {
							if (FormHelper.isValidEmail(emailInput.getText()
									.toString())) {
								LoginRequest req = new LoginRequest(emailInput
										.getText().toString(), passwordInput
										.getText().toString());
								// The preloader becomes visible only once a request is built. It
								// is hidden after navigation on success, or in loginError.
								showPreloader();
								MinyLoginHelper.login(context, req,
										new JSONServerListener() {
											@Override
											public void onResult(
													String jsonResult) {
												// A result that arrives after the fragment is
												// detached is ignored.
												if (isAdded()) {
													UToast.show(
															context,
															R.string.login_success);
													/** open the optional info form if it was neither completed nor skipped **/
													if (App.getData().getUser().isOtherinfo_completed() == false &&
															App.getData().getUser().isOtherinfo_skip() == false){
														// The fragment's own arguments, including any
														// redirect, are forwarded to the info form section.
														App.getRouter()
																.openSectionByTag(
																		context,
																		R.string.section_optional_register_info,
																		getArguments());
													}
													else if (mRedirectTo != NO_REDIRECT) {
														App.getRouter()
																.openSectionByTag(
																		context,
																		mRedirectTo);
													}
													// Every handled success path ends by finishing the
													// hosting activity.
													getActivity().finish();
													hidePreloader();
												}
											}

											@Override
											public void onError(
													String errorMsg,
													int errorCode) {
												// The server's message and code are not shown. The
												// user gets the generic login_error toast.
												loginError(context);
											}
										});
							} else {
								hidePreloader();
								UToast.show(context, R.string.invalid_email);
							}
						} else {
							hidePreloader();
							UToast.show(context, R.string.missing_fields);
						}
					}
				});

		view.findViewById(R.id.btn_register)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity is finished before the register section opens. The context
						// comes from the clicked view.
						getActivity().finish();
						App.getRouter().openSectionByTag(v.getContext(),
								R.string.section_register, null);
					}
				});

		view.findViewById(R.id.btn_skip)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
	}

	private void loginError(final Context context) {
		hidePreloader();
		UToast.show(context, R.string.login_error);
	}

	@Override
	public void onResume() {
		super.onResume();
		MiNyAnalyticUtils.loginScreen();
	}
}
