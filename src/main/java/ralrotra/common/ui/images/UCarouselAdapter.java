/*
 * Base pager adapter that inflates one page layout per list item and gives every page the same
 * width fraction. instantiateItem inflates pageRes, lets the subclass fill the view through
 * getView, and adds the result to the container. Each page view also serves as its own key object,
 * which isViewFromObject and destroyItem rely on.
 */
package ralrotra.common.ui.images;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class UCarouselAdapter<T> extends PagerAdapter {
	
	private static final String TAG = "UCarouselAdapter";

	private Context context;
	private List<T> items;
	private int pageRes;
	private float pageWidth;
	private int currentPosition;
	
	public UCarouselAdapter(Context c, List<T> list, int pageResId, float width) {
		context = c;
		items = list;
		pageRes = pageResId;
		pageWidth = width;
	}
	
	/**
	 * Returns the item at the position most recently passed to instantiateItem, so inside getView
	 * it is the item for the page being built.
	 */
	protected T getItem() {
		return items.get(currentPosition);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}
	
	@Override
    public float getPageWidth(int position) {
        return pageWidth;
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		currentPosition = position;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(pageRes, container, false);

		container.addView(getView(position, v, container), 0);
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	public abstract View getView(final int position, View v, ViewGroup container);
}
