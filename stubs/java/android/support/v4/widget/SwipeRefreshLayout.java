// Stand-in for the Android support library's SwipeRefreshLayout (android.support.v4.widget): a small working pull-to-refresh layout.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pulling its content down, while the content is scrolled to its top, by more than the trigger
 * distance starts a refresh: the progress indicator shows and the listener is told. The
 * indicator shows while refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout {

	private static final int TRIGGER_DISTANCE_DP = 64;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private final ProgressBar mProgress;
	private final int mTouchSlop;
	private final float mTriggerDistance;
	private float mDownY;
	private boolean mBeingDragged;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = TRIGGER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added only on inflation, so a layout built in code never shows the indicator; the
		// library adds it in its constructor.
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mProgress.setVisibility(refreshing ? VISIBLE : GONE);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	private boolean canChildScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mProgress) {
				return child.canScrollVertically(-1);
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || canChildScrollUp()) {
			return false;
		}
		trackDrag(ev);
		return mBeingDragged;
	}

	/** Down starts a possible pull; a move down past the touch slop makes it a drag. */
	private void trackDrag(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mBeingDragged = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop) {
			mBeingDragged = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || canChildScrollUp()) {
			return false;
		}
		trackDrag(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if (mBeingDragged && ev.getY() - mDownY > mTriggerDistance) {
					setRefreshing(true);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
			default:
				break;
		}
		return true;
	}
}
