/*
 * Lets a signed-in user edit name, surname and email, and optionally the password, then sends the
 * changes to the server. onViewCreated fills the fields from the stored user and wires the
 * register button to FormValidator. FormValidator checks this fragment's annotated fields and
 * reports to UserDataValidationCallback. When those pass, the callback checks the two password
 * fields by hand and only then calls sendData. sendData shows the preloader, PUTs the JSON request
 * to "editaccount" and closes the host activity on success.
 */
package ralrotra.it.miny.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.io.IOException;
import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.UpdateUserdataRequest;
import ralrotra.it.miny.pojos.User;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class UserDataWrite extends MiNyBaseFragment {
	private static final String TAG = "UserDataWrite";
	/**
	 * The order values set the sequence in which FormValidator runs the checks: name, surname and
	 * email not empty, then the email pattern. The password fields carry no annotations and are
	 * checked in the callback instead.
	 */
	@NotEmpty(messageId=R.string.mandatory_field, order=0) private EditText mNameInput;
	@NotEmpty(messageId=R.string.mandatory_field, order=1) private EditText mSurnameInput;
	@NotEmpty(messageId=R.string.mandatory_field, order=2)
	@RegExp(value="[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+", messageId=R.string.invalid_email, order=3) private EditText mEmailInput;
	private EditText mPasswordInput;
	private TextView mTextViewHeader;
	private EditText mConfirmPasswordInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_data_write, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Context context = view.getContext();

		// EditText e Button
		mEmailInput = (EditText) view.findViewById(R.id.email);
		mPasswordInput = (EditText) view.findViewById(R.id.password);
		mConfirmPasswordInput = (EditText) view.findViewById(R.id.confirm_password);
		mNameInput = (EditText) view.findViewById(R.id.txt_name);
		mSurnameInput = (EditText) view.findViewById(R.id.txt_surname);

		mTextViewHeader = (TextView) view.findViewById(R.id.welcome_header_textview);

		// Inside the anonymous listener, this would be the listener, so the fragment is captured
		// here for FormValidator to scan its annotated fields.
		final UserDataWrite write = this;

		view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormValidator.validate(write, new UserDataValidationCallback(context));
			}
		});

		// recupero i valori attuali e li setto alle textBox

		User user = App.getData().getUser();
		// The user is dereferenced without a null check, so this screen needs a logged-in user.
		// Only email and names are filled; both password fields start blank.
		mEmailInput.setText(user.getEmail());
		mNameInput.setText(user.getFirstname());
		mSurnameInput.setText(user.getLastname());

		mTextViewHeader.setText(getString(R.string.welcome) + " " + user.getFirstname() + "!");
	}

	@Override
	public void onResume() {
		super.onResume();
		MiNyAnalyticUtils.userDataWriteScreen();
	}

	private class UserDataValidationCallback extends SimpleErrorPopupCallback {
		Context context;

		public UserDataValidationCallback(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void validationComplete(boolean result,
				List<FormValidator.ValidationFail> failedValidations,
				List<View> passedValidations) {
			super.validationComplete(result, failedValidations, passedValidations);
			ULog.d(TAG, String.valueOf(result));

			// Passwords are optional. If both are blank, the data is sent without a new password;
			// otherwise each must have at least 5 characters and the two must match. For example,
			// "abcd" marks the first field, while "abcde" with "abcdX" marks the confirm field.
			// Only the first failing check shows an error.
			if (result) {
				String pswd = mPasswordInput.getText().toString();
				String pswd2 = mConfirmPasswordInput.getText().toString();
				if (pswd.equals("") && pswd2.equals("")) {
					sendData(context);
				} else if (pswd.length() < 5) {
					mPasswordInput.setError(getString(R.string.password_length_error));
				} else if (pswd2.length() < 5) {
					mConfirmPasswordInput.setError(getString(R.string.password_length_error));
				} else if (!pswd.equals(pswd2)) {
					mConfirmPasswordInput.setError(context.getString(R.string.password_confirm_error));
				} else {
					sendData(context);
				}
			}
		}
	}

	/**
	 * Builds the request from the current field text, including the password even when it is
	 * blank. The preloader is hidden in both listener outcomes, and on error the screen stays open
	 * so the user can retry.
	 */
	private void sendData(final Context context) {
		// Taken now, before the asynchronous call, so the success callback can finish the activity
		// that hosted this fragment.
		final Activity activity = getActivity();
		UpdateUserdataRequest updateRequest = new UpdateUserdataRequest(
				mEmailInput.getText().toString(),
				mNameInput.getText().toString(),
				mSurnameInput.getText().toString(),
				mPasswordInput.getText().toString());
		try {
			showPreloader();
			ULog.d(TAG, JSON.encode(updateRequest));
			MiNyServer.put(context, "editaccount",
					JSON.encode(updateRequest), new JSONServerListener() {
						@Override
						public void onResult(String jsonResult) {
							hidePreloader();
							UToast.show(context, R.string.modify_successful);
							activity.finish();
						}

						@Override
						public void onError(String errorMsg, int httpCode) {
							if (errorMsg != null) {
								ULog.e(TAG, errorMsg);
							}
							hidePreloader();
							UToast.show(context, R.string.server_error);
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
