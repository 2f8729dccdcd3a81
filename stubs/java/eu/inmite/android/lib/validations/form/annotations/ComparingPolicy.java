// Stand-in for android-form-validations (eu.inmite.android.lib.validations.form.annotations): whether a length limit
// itself is allowed.
package eu.inmite.android.lib.validations.form.annotations;

public enum ComparingPolicy {
	INCLUSIVE, EXCLUSIVE
}
