/*
 * A pager adapter whose methods all return empty defaults: zero pages, null fragments and tab
 * names, tab id 0, and a loadData that does nothing.
 */
package ralrotra.common.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

@Deprecated
public class TabAdapter extends FragmentStatePagerAdapter {

	public TabAdapter(FragmentManager fm) {
		super(fm);
	}

	public void loadData(Context context, String link, Object item){}

	public int getTabId(int position) {
		return 0;
	}

	public String getTabName(int position) {
		return null;
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

}
