// Stand-in for the Android support library's ViewPager (android.support.v4.view): a small working pager.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Shows, side by side from its left edge, the pages of its adapter that fit in its width from
 * the current item on (each page as wide as {@link PagerAdapter#getPageWidth(int)} says); near the
 * end the last pages fill the width. Pages are made and removed through the adapter as they come
 * and go. A horizontal swipe moves to the next or previous page.
 */
public class ViewPager extends ViewGroup {

	private static final float WIDTH_EPSILON = 0.001f;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private static class ItemInfo {
		Object object;
		int position;
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private OnPageChangeListener mOnPageChangeListener;
	private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public ViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		populate();
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setCurrentItem(int item) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		if (item < 0) {
			item = 0;
		} else if (item >= mAdapter.getCount()) {
			item = mAdapter.getCount() - 1;
		}
		if (item == mCurItem) {
			return;
		}
		// Jumps straight to the page with no scroll animation and reports only onPageSelected. The
		// library scrolls smoothly and also calls onPageScrolled and onPageScrollStateChanged,
		// which this stub never calls.
		mCurItem = item;
		populate();
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
		for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
			listener.onPageSelected(item);
		}
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListeners.add(listener);
	}

	/**
	 * Makes the pages that are to be seen and removes the others.
	 */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		int first = Math.min(mCurItem, count);
		int last = first;
		float width = 0;
		// Keeps only the pages that fit in the width. The library also keeps off-screen neighbours
		// (one page on each side by default), but here a page is destroyed as soon as it leaves
		// the view.
		while (last < count && (last == first || width + mAdapter.getPageWidth(last) <= 1f + WIDTH_EPSILON)) {
			width += mAdapter.getPageWidth(last);
			last++;
		}
		while (first > 0 && width + mAdapter.getPageWidth(first - 1) <= 1f + WIDTH_EPSILON) {
			first--;
			width += mAdapter.getPageWidth(first);
		}
		for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
			ItemInfo ii = it.next();
			if (ii.position < first || ii.position >= last) {
				mAdapter.destroyItem(this, ii.position, ii.object);
				it.remove();
			}
		}
		for (int position = first; position < last; position++) {
			if (infoForPosition(position) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = position;
				ii.object = mAdapter.instantiateItem(this, position);
				mItems.add(ii);
			}
		}
		Collections.sort(mItems, new Comparator<ItemInfo>() {
			@Override
			public int compare(ItemInfo a, ItemInfo b) {
				return a.position - b.position;
			}
		});
		requestLayout();
		invalidate();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	private int pageWidth(ItemInfo ii) {
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		return (int) (width * mAdapter.getPageWidth(ii.position));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			int width = ii != null ? pageWidth(ii) : 0;
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, 0, 0);
		}
		int x = getPaddingLeft();
		for (ItemInfo ii : mItems) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (mAdapter.isViewFromObject(child, ii.object)) {
					child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
				}
			}
			x += pageWidth(ii);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					mDragging = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			default:
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					// The page changes only when the finger lifts, and by exactly one page
					// whatever the distance or speed. In the library the pages follow the finger,
					// and the fling velocity and drag offset pick the target page.
					setCurrentItem(ev.getX() < mDownX ? mCurItem + 1 : mCurItem - 1);
				}
				mDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
			default:
				break;
		}
		return true;
	}
}
