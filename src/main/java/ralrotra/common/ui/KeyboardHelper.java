package ralrotra.common.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
	private static final String TAG = "KeyboardHelper";

	/**
	 * Hides the soft keyboard from the window that holds v. A null view does nothing.
	 */
	public static void close(View v) {
		if (v == null)
			return;
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
