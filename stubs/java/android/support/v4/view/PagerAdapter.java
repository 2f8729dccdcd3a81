// Stand-in for the Android support library's PagerAdapter (android.support.v4.view): supplies the pages of a ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

	public abstract int getCount();

	/**
	 * Makes the page at the position, adding its view to the container, and returns the object
	 * that stands for the page.
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	/**
	 * Removes the page at the position from the container.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * The width of the page as a fraction of the pager's width.
	 */
	public float getPageWidth(int position) {
		return 1.f;
	}
}
