// Stand-in for the Android support library's CardView (android.support.v7.widget): a FrameLayout drawn as a card.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout on a white rounded background, raised by a small elevation.
 */
public class CardView extends FrameLayout {

	private static final float CORNER_RADIUS_DP = 2f;
	private static final float ELEVATION_DP = 2f;

	private boolean mPreventCornerOverlap = true;

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Ignores cardCornerRadius, cardElevation and cardBackgroundColor in attrs, which the
		// library reads.
		if (getBackground() == null) {
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(CORNER_RADIUS_DP * density);
			setBackground(background);
		}
		setElevation(ELEVATION_DP * density);
	}

	/**
	 * Whether the content is kept clear of the rounded corners. From API 21 the corners are
	 * clipped by the outline, so this only takes part with compat padding, which is off here.
	 */
	public void setPreventCornerOverlap(boolean preventCornerOverlap) {
		if (preventCornerOverlap != mPreventCornerOverlap) {
			mPreventCornerOverlap = preventCornerOverlap;
			requestLayout();
		}
	}
}
