// Stand-in for the Android support library's RecyclerView (android.support.v7.widget): a small working vertical list.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Once it has both an adapter and a layout manager, it holds one view holder per item of the
 * adapter, made with onCreateViewHolder and bound with onBindViewHolder, and lays their views
 * out one under the other. It scrolls vertically by dragging. Adapter notifications rebind the
 * holders (kept and reused for the same positions) or remove the removed items' views.
 */
public class RecyclerView extends ViewGroup {

	static final int NO_POSITION = -1;

	public static abstract class LayoutManager {
	}

	public static abstract class ViewHolder {
		public final View itemView;
		int mPosition = NO_POSITION;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getAdapterPosition() {
			return mPosition;
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		private final List<RecyclerView> mRecyclerViews = new ArrayList<RecyclerView>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		@SuppressWarnings("unchecked")
		final void bind(ViewHolder holder, int position) {
			holder.mPosition = position;
			onBindViewHolder((VH) holder, position);
		}

		public final void notifyDataSetChanged() {
			for (RecyclerView recyclerView : new ArrayList<RecyclerView>(mRecyclerViews)) {
				recyclerView.bindAll();
			}
		}

		public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
			for (RecyclerView recyclerView : new ArrayList<RecyclerView>(mRecyclerViews)) {
				recyclerView.removeItems(positionStart, itemCount);
			}
		}
	}

	private Adapter<?> mAdapter;
	private LayoutManager mLayout;
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();

	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private int mContentHeight;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		bindAll();
	}

	public void setAdapter(Adapter<?> adapter) {
		if (mAdapter != null) {
			mAdapter.mRecyclerViews.remove(this);
		}
		removeAllViews();
		mHolders.clear();
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mRecyclerViews.add(this);
		}
		bindAll();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Binds a holder for every item, reusing the holders there are and making the missing ones.
	 */
	void bindAll() {
		if (mAdapter == null || mLayout == null) {
			return;
		}
		int count = mAdapter.getItemCount();
		for (int position = 0; position < count; position++) {
			ViewHolder holder;
			if (position < mHolders.size()) {
				holder = mHolders.get(position);
			} else {
				// Every item gets its own holder and view, kept as a child even when off screen,
				// and viewType is always 0. The library creates holders only for the items in
				// view, recycles them, and passes each item's view type.
				holder = mAdapter.onCreateViewHolder(this, 0);
				mHolders.add(holder);
				addView(holder.itemView);
			}
			mAdapter.bind(holder, position);
		}
		while (mHolders.size() > count) {
			ViewHolder holder = mHolders.remove(mHolders.size() - 1);
			holder.mPosition = NO_POSITION;
			removeView(holder.itemView);
		}
		requestLayout();
	}

	void removeItems(int positionStart, int itemCount) {
		for (int i = 0; i < itemCount && positionStart < mHolders.size(); i++) {
			ViewHolder holder = mHolders.remove(positionStart);
			holder.mPosition = NO_POSITION;
			removeView(holder.itemView);
		}
		for (int position = positionStart; position < mHolders.size(); position++) {
			mHolders.get(position).mPosition = position;
		}
		requestLayout();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	/**
	 * The layout manager is never consulted, so children are always stacked in one vertical
	 * column. The library hands measuring and layout to the layout manager.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentHeight = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			contentHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
		}
		mContentHeight = contentHeight;
		setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = getPaddingTop();
		for (ViewHolder holder : mHolders) {
			View child = holder.itemView;
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			y += lp.topMargin;
			int left = getPaddingLeft() + lp.leftMargin;
			child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			y += child.getMeasuredHeight() + lp.bottomMargin;
		}
		scrollTo(0, clampScroll(getScrollY()));
	}

	private int clampScroll(int y) {
		int max = Math.max(0, mContentHeight - getHeight());
		return Math.max(0, Math.min(y, max));
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mContentHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mLastY = mDownY;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mDragging = true;
					mLastY = ev.getY();
				}
				break;
			default:
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mLastY = mDownY;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					// Scrolling stops when the finger lifts. The library also flings with the
					// release velocity.
					scrollTo(0, clampScroll(getScrollY() + (int) (mLastY - ev.getY())));
					mLastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
			default:
				break;
		}
		return true;
	}
}
