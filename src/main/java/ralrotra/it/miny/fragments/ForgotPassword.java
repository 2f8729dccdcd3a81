/*
 * Password recovery screen. A button reads the email field and, if it is set and well formed,
 * requests recovery with a GET to a path ending in that address. A server reply and a server error
 * both show the same sent message and finish the activity; an invalid address only shows a toast.
 */
package ralrotra.it.miny.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.FormHelper;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class ForgotPassword extends MiNyBaseFragment {
	private static final String TAG = "ForgotPassword";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forgot_password, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The activity and context are captured once, so the callbacks can finish the activity
		// without calling getActivity again.
		final Activity activity = getActivity();
		final Context context = view.getContext();
		view.findViewById(R.id.btn_request_new_password).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The field is read on each tap rather than cached, so the latest text is
						// checked.
						EditText emailInput = (EditText) view
								.findViewById(R.id.email);
						if (FormHelper.isSet(emailInput)
								&& FormHelper.isValidEmail(emailInput.getText()
										.toString())) {
							showPreloader();
							MiNyServer.get(context, "passwordrecovery/"
									+ emailInput.getText().toString(),
									new JSONServerListener() {

										@Override
										public void onResult(String jsonResult) {
											// The isAdded check skips the toast and finish if the
											// reply arrives after the fragment is detached.
											if (isAdded()) {
												UToast.show(
														getView().getContext(),
														R.string.password_recovery_sent);
												activity.finish();
											}
										}

										@Override
										public void onError(String errorMsg,
												int errorCode) {
											// An error is handled exactly like success, so the
											// user sees the same outcome whether or not the
											// request succeeded.
											if (isAdded()) {
												UToast.show(
														getView().getContext(),
														R.string.password_recovery_sent);
												activity.finish();
											}
										}
									});
						} else
							UToast.show(getView().getContext(),
									R.string.invalid_email);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		MiNyAnalyticUtils.forgotPasswordScreen();
	}
}
