// Stand-in for the design support library's CoordinatorLayout (android.support.design.widget): a FrameLayout, the parent that a Snackbar looks for.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

	public CoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
