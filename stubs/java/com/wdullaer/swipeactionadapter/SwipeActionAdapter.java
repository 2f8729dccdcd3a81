// Stand-in for SwipeActionAdapter (com.wdullaer.swipeactionadapter): wraps a list adapter so that its rows can be swiped
// sideways over the background added for that direction; on release past the normal (or far) fraction of the row's
// width it asks the listener and reports the swipe with ListView positions (header views included).
package com.wdullaer.swipeactionadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class SwipeActionAdapter extends BaseAdapter {

	public interface SwipeActionListener {
		boolean hasActions(int position, SwipeDirection direction);

		boolean shouldDismiss(int position, SwipeDirection direction);

		void onSwipe(int[] position, SwipeDirection[] direction);
	}

	private final BaseAdapter adapter;
	private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<>(SwipeDirection.class);
	private float normalSwipeFraction = 0.25f;
	private float farSwipeFraction = 0.5f;
	private ListView listView;
	private SwipeActionListener swipeActionListener;

	public SwipeActionAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public SwipeActionAdapter setListView(ListView listView) {
		this.listView = listView;
		listView.setOnTouchListener(new SwipeTouchListener(listView.getContext()));
		return this;
	}

	public SwipeActionAdapter addBackground(SwipeDirection direction, int layoutRes) {
		backgrounds.put(direction, layoutRes);
		return this;
	}

	public SwipeActionAdapter setNormalSwipeFraction(float fraction) {
		normalSwipeFraction = fraction;
		farSwipeFraction = Math.max(0.5f, fraction);
		return this;
	}

	public SwipeActionAdapter setSwipeActionListener(SwipeActionListener listener) {
		swipeActionListener = listener;
		return this;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(parent.getContext());
		row.setContent(adapter.getView(position, row.content, row));
		row.reset();
		return row;
	}

	private SwipeDirection direction(float dx, int width) {
		float fraction = width > 0 ? Math.abs(dx) / width : 0;
		if (fraction >= farSwipeFraction) {
			return dx < 0 ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_FAR_RIGHT;
		} else if (fraction >= normalSwipeFraction) {
			return dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
		}
		return SwipeDirection.DIRECTION_NEUTRAL;
	}

	/** The background layout for a direction: a far swipe falls back to the normal one of its side. */
	private Integer backgroundFor(float dx, SwipeDirection direction) {
		Integer layout = backgrounds.get(direction);
		if (layout == null) {
			layout = backgrounds.get(dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT);
		}
		return layout;
	}

	/** A row: the backgrounds under the wrapped adapter's view, which slides with the finger. */
	private final class SwipeRow extends FrameLayout {
		private final Map<Integer, View> backgroundViews = new HashMap<>();
		View content;

		SwipeRow(Context context) {
			super(context);
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view);
			}
		}

		void drag(float dx) {
			content.setTranslationX(dx);
			Integer layout = backgroundFor(dx, direction(dx, getWidth()));
			for (Map.Entry<Integer, View> entry : backgroundViews.entrySet()) {
				entry.getValue().setVisibility(entry.getKey().equals(layout) ? VISIBLE : GONE);
			}
			if (layout != null && !backgroundViews.containsKey(layout)) {
				View background = LayoutInflater.from(getContext()).inflate(layout, this, false);
				background.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				backgroundViews.put(layout, background);
				addView(background, 0);
			}
		}

		void reset() {
			if (content != null) {
				content.setTranslationX(0);
			}
			for (View background : backgroundViews.values()) {
				background.setVisibility(GONE);
			}
		}
	}

	private final class SwipeTouchListener implements View.OnTouchListener {
		private final int touchSlop;
		private float downX;
		private float downY;
		private int position = AdapterView.INVALID_POSITION;
		private SwipeRow row;
		private boolean swiping;

		SwipeTouchListener(Context context) {
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					swiping = false;
					row = null;
					position = listView.pointToPosition((int) downX, (int) downY);
					if (position != AdapterView.INVALID_POSITION) {
						View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
						if (child instanceof SwipeRow) {
							row = (SwipeRow) child;
						}
					}
					return false;
				case MotionEvent.ACTION_MOVE:
					if (row == null) {
						return false;
					}
					float dx = event.getX() - downX;
					float dy = event.getY() - downY;
					if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
						swiping = true;
						listView.requestDisallowInterceptTouchEvent(true);
						// The list stops its own press or scroll for this gesture.
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						listView.onTouchEvent(cancel);
						cancel.recycle();
					}
					if (swiping) {
						row.drag(dx);
					}
					return swiping;
				case MotionEvent.ACTION_UP:
					if (row == null || !swiping) {
						return false;
					}
					SwipeDirection direction = direction(event.getX() - downX, row.getWidth());
					row.reset();
					swiping = false;
					row = null;
					if (direction != SwipeDirection.DIRECTION_NEUTRAL && swipeActionListener != null
							&& swipeActionListener.hasActions(position, direction)) {
						// The answer is ignored, so this stub never removes the row; the library
						// dismisses the row when shouldDismiss returns true.
						swipeActionListener.shouldDismiss(position, direction);
						swipeActionListener.onSwipe(new int[]{position}, new SwipeDirection[]{direction});
					}
					return true;
				case MotionEvent.ACTION_CANCEL:
					if (row != null) {
						row.reset();
					}
					row = null;
					swiping = false;
					return false;
				default:
					return false;
			}
		}
	}
}
