/*
 * Static helpers that toggle a TextView's underline or strike-through paint flags and set its
 * margins.
 */
package ralrotra.common.ui;

import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextViewUtilities {
	public static void setUnderlined(TextView tv){
		// OR-ing in the flag keeps any other paint flags already set.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	public static void setStriked(TextView tv){
		tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	public static void desetStriked(TextView tv){
		// AND-ing with the inverted flag clears only strike-through.
		tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	/**
	 * Set LinearLayout.LayoutParams margins
	 */
	public static void setMargins(TextView tv, int left, int top, int right, int bottom){
		// The cast needs the view's parent to be a LinearLayout; any other layout params throw
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();		
		params.setMargins(left, top, right, bottom);
		tv.setLayoutParams(params);
	}
	
}
