// Stand-in for android-form-validations (eu.inmite.android.lib.validations.form.annotations): the check box must be in
// the given state.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Checked {
	int messageId() default 0;

	int order() default 1000;

	boolean value() default true;
}
