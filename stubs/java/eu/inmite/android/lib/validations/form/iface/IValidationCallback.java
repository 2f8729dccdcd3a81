// Stand-in for android-form-validations (eu.inmite.android.lib.validations.form.iface): the result of a validation.
package eu.inmite.android.lib.validations.form.iface;

import android.view.View;

import java.util.List;

import eu.inmite.android.lib.validations.form.FormValidator;

public interface IValidationCallback {
	void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations, List<View> passedValidations);
}
