/*
 * Contact form that checks its fields through annotation-driven validation and posts a contact
 * request to the server. A tap on the send button runs FormValidator over the annotated fields.
 * The inner callback lets the library report failures, then, if every check passes, compares the
 * two email fields and, only if they match, encodes and posts the request. A successful reply
 * empties every field and closes the keyboard.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.KeyboardHelper;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.ContactRequest;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class Contact extends MiNyBaseFragment implements View.OnClickListener {

	private static final String TAG = "Contact";
	/**
	 * The order values set the sequence of checks: name, email presence, email pattern,
	 * confirmation presence, confirmation pattern, then message.
	 */
	@NotEmpty(messageId = R.string.mandatory_field, order = 0)
	private EditText mTxtName;

	@NotEmpty(messageId = R.string.mandatory_field, order = 1)
	@RegExp(messageId = R.string.invalid_email, value = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+", order = 2)
	private EditText mEmail;

	/**
	 * Uses the same pattern as mEmail; equality of the two fields is checked only after every
	 * annotation passes.
	 */
	@NotEmpty(messageId = R.string.mandatory_field, order = 3)
	@RegExp(messageId = R.string.invalid_email, value = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+", order = 4)
	private EditText mConfirmEmail;

	@NotEmpty(messageId = R.string.mandatory_field, order = 5)
	private EditText mMessage;

	private Button mBtnSend;

	private View mView;
	private TextView mTxtTitle;
	private ImageView mImageViewColored;

	private void findViews(View rootView) {
		mTxtName = (EditText) rootView.findViewById(R.id.txt_name);
		mEmail = (EditText) rootView.findViewById(R.id.email);
		mConfirmEmail = (EditText) rootView.findViewById(R.id.confirm_email);
		mMessage = (EditText) rootView.findViewById(R.id.message);
		mBtnSend = (Button) rootView.findViewById(R.id.btn_send);
		mTxtTitle = (TextView) rootView
				.findViewById(R.id.fragment_category_parent_category_name);
		mImageViewColored = (ImageView) rootView
				.findViewById(R.id.fragment_category_second_level_image);

		mBtnSend.setOnClickListener(this);
	}

	/**
	 * Set in onViewCreated before findViews wires the send button, so the validation callback
	 * receives it on any tap.
	 */
	Context mContext;

	@Override
	public void onClick(View v) {
		// Only the send button routes here, as it is the only view given this listener.
		if (v == mBtnSend) {
			FormValidator.validate(this, new ContactValidationCallback(
					mContext));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MiNyAnalyticUtils.contactUsScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = view.getContext();
		findViews(view);
		// Kept so clearFields can close the keyboard from the root view after a successful send.
		mView = view;

		mTxtTitle.setText(getString(R.string.contact));

		mImageViewColored.setBackgroundColor(getResources().getColor(
				R.color.contacts_color4));
	}

	private class ContactValidationCallback extends
			SimpleErrorPopupCallback {
		private Context context;

		public ContactValidationCallback(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void validationComplete(boolean result,
				List<FormValidator.ValidationFail> failedValidations,
				List<View> passedValidations) {
			// Calling the superclass first lets it report failed checks before the work below.
			super.validationComplete(result, failedValidations, passedValidations);

			ULog.d(TAG, String.valueOf(result));
			if (result) {
				if (!mEmail.getText().toString()
						.equals(mConfirmEmail.getText().toString()))
					mConfirmEmail.setError(context
							.getString(R.string.email_confirm_error));
				else {
					try {
						ContactRequest request = new ContactRequest(
								mEmail.getText().toString(), mMessage.getText()
										.toString(), mTxtName.getText()
										.toString());
						showPreloader();
						MiNyServer.post(context, "contact",
								JSON.encode(request), new JSONServerListener() {

									@Override
									public void onResult(String jsonResult) {
										// Both callbacks check isAdded, so a reply after the user
										// leaves the screen changes nothing.
										if (Contact.this.isAdded()) {
											hidePreloader();
											UToast.show(context,
													R.string.contact_request_sent);
											clearFields(mView);
										}
									}

									@Override
									public void onError(String errorMsg,
											int errorCode) {
										if (Contact.this.isAdded()) {
											hidePreloader();
											UToast.show(context,
													R.string.server_error);
										}
									}
								});
					} catch (Exception e) {
						// An encoding failure lands here before showPreloader has run, so hiding
						// the preloader covers both orders.
						ULog.wtf(TAG, e.getMessage());
						hidePreloader();
						UToast.show(context, R.string.server_error);
					}
				}
			}
		}
	}

	/**
	 * Clearing all four fields leaves the form ready for another message.
	 */
	private void clearFields(View v) {
		mTxtName.setText("");
		mEmail.setText("");
		mConfirmEmail.setText("");
		mMessage.setText("");
		KeyboardHelper.close(v);
	}
}
