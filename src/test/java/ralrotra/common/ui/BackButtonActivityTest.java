/*
 * Checks that BackButtonActivity shows the up arrow, capitalises the page title and finishes when
 * the home item is chosen.
 */
package ralrotra.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class BackButtonActivityTest extends LibraryTest {

	@Test
	public void upButtonGoesBack() {
		ActivityController<BackButtonActivity> controller = Robolectric.buildActivity(BackButtonActivity.class);
		// the app's theme has no action bar; a caller of this activity gives it one
		controller.get().setTheme(android.R.style.Theme_Material_Light);
		// The theme must be set before setup, because the action bar is made while the activity is
		// created.
		BackButtonActivity activity = controller.setup().get();
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		activity.setPageTitle("offers");
		// Only the first letter is raised: offers becomes Offers.
		assertEquals("Offers", activity.getTitle().toString());

		// The home item is handled, so the call returns true and ends the activity.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(activity.isFinishing());
	}
}
