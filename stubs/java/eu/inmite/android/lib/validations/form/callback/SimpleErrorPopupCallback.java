// Stand-in for android-form-validations (eu.inmite.android.lib.validations.form.callback): shows the first failure's
// message as the error of its view and clears the errors of the views that passed.
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

public class SimpleErrorPopupCallback implements IValidationCallback {
	protected final Context mContext;

	public SimpleErrorPopupCallback(Context context) {
		this.mContext = context;
	}

	@Override
	public void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations, List<View> passedValidations) {
		for (View view : passedValidations) {
			if (view instanceof TextView) {
				((TextView) view).setError(null);
			}
		}
		if (!failedValidations.isEmpty()) {
			FormValidator.ValidationFail first = failedValidations.get(0);
			if (first.view instanceof TextView) {
				TextView textView = (TextView) first.view;
				textView.requestFocus();
				textView.setError(first.message);
			} else {
				Toast.makeText(mContext, first.message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
