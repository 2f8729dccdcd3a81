/*
 * Checks that a ViewPager using a TabAdapter subclass shows the fragment for its current position.
 * getItem builds a TabPage whose arguments hold the tab name, and TabPage shows that name in a
 * TextView. shown reads the pager's only child, so each check sees the page on display after the
 * pager has been set up or moved.
 */
package ralrotra.common.ui;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class TabAdapterTest extends LibraryTest {

	private static final String[] TABS = {"Offers", "News"};

	/**
	 * Public and static, so the fragment manager can create it again from its class.
	 */
	public static class TabPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(inflater.getContext());
			text.setText(getArguments().getString("tab"));
			return text;
		}
	}

	private static String shown(ViewPager pager) {
		// The check expects exactly one page view in the pager, so child 0 is the page on display.
		assertEquals(1, pager.getChildCount());
		return ((TextView) pager.getChildAt(0)).getText().toString();
	}

	@Test
	public void pagerShowsTheAdapterFragments() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		// The pager needs an id because its fragments are added into it by container id.
		pager.setId(7);
		activity.setContentView(pager);
		pager.setAdapter(new TabAdapter(activity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putString("tab", TABS[position]);
				Fragment page = new TabPage();
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				return TABS.length;
			}
		});
		assertEquals("Offers", shown(pager));
		pager.setCurrentItem(1);
		// Moving to position 1 replaces Offers with News.
		assertEquals("News", shown(pager));
	}
}
