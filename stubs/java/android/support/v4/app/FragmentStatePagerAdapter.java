// Stand-in for the Android support library's FragmentStatePagerAdapter (android.support.v4.app): a PagerAdapter whose pages are fragments added to the pager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each page is the fragment from {@link #getItem(int)}, added to the pager (which needs an id)
 * when the page is shown and removed when it is not.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getItem(position);
		mFragmentManager.mManager.beginTransaction().add(container.getId(), fragment.host())
				.commitNowAllowingStateLoss();
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// No state is kept, unlike the support library, which restores a page's state when it
		// returns.
		mFragmentManager.mManager.beginTransaction().remove(((Fragment) object).host())
				.commitNowAllowingStateLoss();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
