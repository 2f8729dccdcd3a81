// Stand-in for android-form-validations (eu.inmite.android.lib.validations.form): validates the annotated view fields
// of a fragment for real, in the rules' order, skipping the views that are not shown.
package eu.inmite.android.lib.validations.form;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import eu.inmite.android.lib.validations.form.annotations.Checked;
import eu.inmite.android.lib.validations.form.annotations.ComparingPolicy;
import eu.inmite.android.lib.validations.form.annotations.MaxLength;
import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

public class FormValidator {
	public static final class ValidationFail {
		public final View view;
		public final String message;
		final int order;

		ValidationFail(View view, String message, int order) {
			this.view = view;
			this.message = message;
			this.order = order;
		}
	}

	/** One annotation on one field. */
	private static final class Rule {
		final View view;
		final Annotation annotation;
		final int order;
		final int messageId;

		Rule(View view, Annotation annotation, int order, int messageId) {
			this.view = view;
			this.annotation = annotation;
			this.order = order;
			this.messageId = messageId;
		}
	}

	private static final Comparator<Rule> BY_ORDER = new Comparator<Rule>() {
		@Override
		public int compare(Rule a, Rule b) {
			return Integer.compare(a.order, b.order);
		}
	};

	public static boolean validate(Fragment fragment, IValidationCallback callback) {
		List<Rule> rules = new ArrayList<>();
		for (Field field : fragment.getClass().getDeclaredFields()) {
			if (!View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			View view;
			try {
				field.setAccessible(true);
				view = (View) field.get(fragment);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (view == null || !isShown(view, fragment.getView())) {
				continue;
			}
			// Only these five annotation kinds become rules. The library has other rules, such as
			// number-value limits and custom validators, and this stub skips those annotations.
			for (Annotation annotation : field.getAnnotations()) {
				if (annotation instanceof NotEmpty) {
					rules.add(new Rule(view, annotation, ((NotEmpty) annotation).order(), ((NotEmpty) annotation).messageId()));
				} else if (annotation instanceof RegExp) {
					rules.add(new Rule(view, annotation, ((RegExp) annotation).order(), ((RegExp) annotation).messageId()));
				} else if (annotation instanceof MinLength) {
					rules.add(new Rule(view, annotation, ((MinLength) annotation).order(), ((MinLength) annotation).messageId()));
				} else if (annotation instanceof MaxLength) {
					rules.add(new Rule(view, annotation, ((MaxLength) annotation).order(), ((MaxLength) annotation).messageId()));
				} else if (annotation instanceof Checked) {
					rules.add(new Rule(view, annotation, ((Checked) annotation).order(), ((Checked) annotation).messageId()));
				}
			}
		}
		Collections.sort(rules, BY_ORDER);

		// A view fails on its first broken rule (in order) and passes when none is broken.
		List<View> checked = new ArrayList<>();
		List<View> failedViews = new ArrayList<>();
		List<ValidationFail> failed = new ArrayList<>();
		for (Rule rule : rules) {
			if (!checked.contains(rule.view)) {
				checked.add(rule.view);
			}
			if (failedViews.contains(rule.view) || holds(rule)) {
				continue;
			}
			failedViews.add(rule.view);
			String message = rule.messageId != 0 ? fragment.getResources().getString(rule.messageId) : rule.annotation.annotationType().getSimpleName();
			failed.add(new ValidationFail(rule.view, message, rule.order));
		}
		List<View> passed = new ArrayList<>();
		for (View view : checked) {
			if (!failedViews.contains(view)) {
				passed.add(view);
			}
		}
		boolean result = failed.isEmpty();
		callback.validationComplete(result, failed, passed);
		return result;
	}

	private static boolean holds(Rule rule) {
		Annotation annotation = rule.annotation;
		if (annotation instanceof Checked) {
			return rule.view instanceof Checkable && ((Checkable) rule.view).isChecked() == ((Checked) annotation).value();
		}
		CharSequence chars = rule.view instanceof TextView ? ((TextView) rule.view).getText() : null;
		String text = chars != null ? chars.toString() : "";
		if (annotation instanceof NotEmpty) {
			return !(((NotEmpty) annotation).trim() ? text.trim() : text).isEmpty();
		} else if (annotation instanceof RegExp) {
			return Pattern.compile(((RegExp) annotation).value()).matcher(text).matches();
		} else if (annotation instanceof MinLength) {
			MinLength min = (MinLength) annotation;
			return min.policy() == ComparingPolicy.INCLUSIVE ? text.length() >= min.value() : text.length() > min.value();
		} else {
			MaxLength max = (MaxLength) annotation;
			return max.policy() == ComparingPolicy.INCLUSIVE ? text.length() <= max.value() : text.length() < max.value();
		}
	}

	/** Whether the view and its parents up to the fragment's root are all VISIBLE. */
	private static boolean isShown(View view, View root) {
		View current = view;
		while (current != null) {
			if (current.getVisibility() != View.VISIBLE) {
				return false;
			}
			if (current == root) {
				return true;
			}
			ViewParent parent = current.getParent();
			current = parent instanceof View ? (View) parent : null;
		}
		return true;
	}
}
