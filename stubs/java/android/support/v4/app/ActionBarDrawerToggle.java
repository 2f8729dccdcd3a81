// Stand-in for the Android support library's v4 ActionBarDrawerToggle (android.support.v4.app): ties a DrawerLayout to the action bar's home button.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

/**
 * Shows the drawer image as the action bar's home indicator, toggles the drawer from the home
 * button and keeps the home button's description in step with the drawer.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final int mDrawerImageResource;
	private final int mOpenDrawerContentDescRes;
	private final int mCloseDrawerContentDescRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		mActivity = activity;
		mDrawerLayout = drawerLayout;
		mDrawerImageResource = drawerImageRes;
		mOpenDrawerContentDescRes = openDrawerContentDescRes;
		mCloseDrawerContentDescRes = closeDrawerContentDescRes;
	}

	public void syncState() {
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(mDrawerImageResource);
		}
		setDescription(mDrawerLayout.isDrawerOpen(Gravity.START));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(Gravity.START);
			}
			return true;
		}
		return false;
	}

	private void setDescription(boolean drawerOpen) {
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeActionContentDescription(drawerOpen ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
		}
	}

	/**
	 * The home indicator stays still here, unlike the library's, which slides its drawer image
	 * with the offset.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		setDescription(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		setDescription(false);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
