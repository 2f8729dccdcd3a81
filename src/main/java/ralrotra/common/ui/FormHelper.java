package ralrotra.common.ui;

import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class FormHelper {
	private static final String TAG = "FormHelper";

	/**
	 * True when the field holds something other than blanks.
	 */
	public static boolean isSet(EditText et) {
		// trim drops every char up to a space, so a field holding only tabs or newlines counts as
		// unset.
		return et.getText() != null && et.getText().toString().trim().length() > 0;
	}

	public static boolean isValidEmail(CharSequence s) {
		// The whole text must match. Null gives false.
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/**
	 * Closes the keyboard when v is touched. The listener returns false, so v still handles the
	 * touch (a Spinner opens, a CheckBox toggles).
	 */
	public static void closeKeyobardOnTouch(View v) {
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				KeyboardHelper.close(view);
				return false;
			}
		});
	}
}
