// Stand-in for android-form-validations (eu.inmite.android.lib.validations.form.annotations): the text must not be empty.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotEmpty {
	int messageId() default 0;

	int order() default 1000;

	/** Whether blanks around the text are ignored. */
	boolean trim() default false;
}
