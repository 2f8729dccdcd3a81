// Stand-in for the Android support library's DrawerLayout (android.support.v4.widget): a small working drawer layout.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The first child is the content, the second the drawer, placed at the side its
 * layout_gravity names. The drawer starts closed (gone); opening shows it over the content,
 * which is dimmed by the scrim; a tap on the scrim closes it unless the drawer is locked.
 */
public class DrawerLayout extends FrameLayout {

	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	private static final int DEFAULT_SCRIM_COLOR = 0x99000000;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private DrawerListener mListener;
	private int mLockMode = LOCK_MODE_UNLOCKED;
	private int mScrimColor = DEFAULT_SCRIM_COLOR;
	private boolean mClosingTap;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View drawer = getDrawer();
		if (drawer != null) {
			drawer.setVisibility(GONE);
		}
	}

	private View getDrawer() {
		// Only the second child can be the drawer. The library treats any child with a horizontal
		// layout_gravity as a drawer.
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	/**
	 * The drawer if it sits at the side the gravity names (START/END resolved by the layout
	 * direction), else null.
	 */
	private View findDrawer(int gravity) {
		View drawer = getDrawer();
		if (drawer == null) {
			return null;
		}
		int drawerGravity = ((LayoutParams) drawer.getLayoutParams()).gravity;
		if (drawerGravity == LayoutParams.UNSPECIFIED_GRAVITY) {
			drawerGravity = Gravity.START;
		}
		int side = Gravity.getAbsoluteGravity(drawerGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return side == wanted ? drawer : null;
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	public void openDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
		}
		open(drawer);
	}

	private void open(View drawer) {
		if (drawer.getVisibility() == VISIBLE) {
			return;
		}
		drawer.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onDrawerSlide(drawer, 1f);
			// Opens at once, with no slide, and never calls onDrawerStateChanged. The library
			// slides the drawer in, reporting intermediate offsets and state changes.
			mListener.onDrawerOpened(drawer);
		}
	}

	public void closeDrawers() {
		View drawer = getDrawer();
		if (drawer == null || drawer.getVisibility() != VISIBLE) {
			return;
		}
		drawer.setVisibility(GONE);
		if (mListener != null) {
			mListener.onDrawerSlide(drawer, 0f);
			mListener.onDrawerClosed(drawer);
		}
	}

	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer(gravity);
		return drawer != null && drawer.getVisibility() == VISIBLE;
	}

	public void setDrawerLockMode(int lockMode) {
		mLockMode = lockMode;
		View drawer = getDrawer();
		if (lockMode == LOCK_MODE_LOCKED_OPEN && drawer != null) {
			open(drawer);
		}
	}

	public int getDrawerLockMode(int edgeGravity) {
		// One lock mode covers the whole layout, so edgeGravity is ignored. The library keeps a
		// separate mode for each edge.
		return mLockMode;
	}

	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		View drawer = getDrawer();
		if (child == getChildAt(0) && drawer != null && drawer.getVisibility() == VISIBLE && mScrimColor != 0) {
			canvas.drawColor(mScrimColor);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View drawer = getDrawer();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mClosingTap = false;
			if (drawer != null && drawer.getVisibility() == VISIBLE) {
				Rect bounds = new Rect();
				drawer.getHitRect(bounds);
				mClosingTap = !bounds.contains((int) ev.getX(), (int) ev.getY());
			}
		}
		return mClosingTap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mClosingTap) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mClosingTap = false;
			if (mLockMode == LOCK_MODE_UNLOCKED) {
				closeDrawers();
			}
		}
		return true;
	}
}
