// Stand-in for the design support library's Snackbar (android.support.design.widget): a small working snackbar.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar at the bottom of the nearest CoordinatorLayout (or of the content root, or else of the
 * outermost FrameLayout) above the given view, with a message (id snackbar_text) and an optional
 * action button. One snackbar shows at a time: showing one dismisses the previous. It stays for
 * its duration, until its action is tapped, or, for LENGTH_INDEFINITE, until it is dismissed or
 * replaced.
 */
public final class Snackbar {

	public static final int LENGTH_INDEFINITE = -2;
	public static final int LENGTH_SHORT = -1;
	public static final int LENGTH_LONG = 0;

	private static final int SHORT_DURATION_MS = 1500;
	private static final int LONG_DURATION_MS = 2750;
	private static final int BACKGROUND_COLOR = 0xFF323232;

	private static Snackbar sCurrent;

	private final ViewGroup mTargetParent;
	private final LinearLayout mView;
	private final Button mActionView;
	private final int mDuration;
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	private Snackbar(ViewGroup parent, CharSequence text, int duration) {
		mTargetParent = parent;
		mDuration = duration;
		Context context = parent.getContext();
		float density = context.getResources().getDisplayMetrics().density;

		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.HORIZONTAL);
		mView.setGravity(Gravity.CENTER_VERTICAL);
		mView.setBackgroundColor(BACKGROUND_COLOR);
		mView.setPadding((int) (24 * density), (int) (14 * density), (int) (12 * density), (int) (14 * density));

		TextView messageView = new TextView(context);
		messageView.setId(android.support.design.R.id.snackbar_text);
		messageView.setTextColor(Color.WHITE);
		messageView.setText(text);
		mView.addView(messageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// Unlike the library, whose action button carries the id snackbar_action, this button gets
		// no id, so code that looks the action up by that id finds nothing here.
		mActionView = new Button(context);
		mActionView.setBackgroundColor(Color.TRANSPARENT);
		mActionView.setVisibility(View.GONE);
		mView.addView(mActionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public static Snackbar make(View view, CharSequence text, int duration) {
		ViewGroup parent = findSuitableParent(view);
		if (parent == null) {
			throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
		}
		return new Snackbar(parent, text, duration);
	}

	private static ViewGroup findSuitableParent(View view) {
		ViewGroup fallback = null;
		while (view != null) {
			if (view instanceof CoordinatorLayout) {
				return (ViewGroup) view;
			}
			if (view instanceof FrameLayout) {
				if (view.getId() == android.R.id.content) {
					return (ViewGroup) view;
				}
				fallback = (ViewGroup) view;
			}
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
		return fallback;
	}

	public Snackbar setAction(int resId, final View.OnClickListener listener) {
		CharSequence text = mView.getContext().getText(resId);
		if (TextUtils.isEmpty(text) || listener == null) {
			mActionView.setVisibility(View.GONE);
			mActionView.setOnClickListener(null);
		} else {
			mActionView.setVisibility(View.VISIBLE);
			mActionView.setText(text);
			mActionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					dismiss();
				}
			});
		}
		return this;
	}

	public Snackbar setActionTextColor(int color) {
		mActionView.setTextColor(color);
		return this;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Unlike the library, which slides the bar in and starts its timeout only once that animation
	 * ends, this stub adds the view at once and starts the timeout right away.
	 */
	public void show() {
		if (sCurrent != null && sCurrent != this) {
			sCurrent.dismiss();
		}
		sCurrent = this;
		if (mView.getParent() == null) {
			mTargetParent.addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		if (mDuration != LENGTH_INDEFINITE) {
			mView.removeCallbacks(mTimeout);
			mView.postDelayed(mTimeout, mDuration == LENGTH_SHORT ? SHORT_DURATION_MS : LONG_DURATION_MS);
		}
	}

	/**
	 * Unlike the library, which animates the bar out before removing it, this stub removes the
	 * view at once, so it is gone from its parent as soon as dismiss() returns.
	 */
	public void dismiss() {
		mView.removeCallbacks(mTimeout);
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		if (sCurrent == this) {
			sCurrent = null;
		}
	}
}
