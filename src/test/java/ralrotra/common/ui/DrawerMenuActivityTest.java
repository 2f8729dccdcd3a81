/*
 * Checks DrawerMenuActivity's menu button, drawer list, section switching and back handling
 * through a subclass built in code. ShopActivity makes a drawer layout whose ids 1 to 4 name the
 * drawer, content, menu button and list, hands them to init and initDrawerButton, and sets three
 * menu entries with Home first. Its addSectionFragment records each opened section and updates the
 * static back stack and current section. Those statics are shared by all instances, so they are
 * cleared after each test. idle advances the main looper so that drawer animations and posted
 * section changes finish.
 */
package ralrotra.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuActivityTest extends LibraryTest {

	private static final String[] MENU = {"Home", "Shop", "Account"};

	/** A caller's drawer activity: content, drawer list and menu button made in code. */
	public static class ShopActivity extends DrawerMenuActivity {
		/**
		 * Every section opened, in order, repeats included.
		 */
		final List<String> opened = new ArrayList<>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			DrawerLayout drawer = new DrawerLayout(this, null);
			drawer.setId(1);
			FrameLayout content = new FrameLayout(this);
			content.setId(2);
			Button menu = new Button(this);
			menu.setId(3);
			content.addView(menu);
			ListView list = new ListView(this);
			list.setId(4);
			list.setVisibility(View.GONE);
			drawer.addView(content);
			// Gravity.START makes the list the start drawer, the one isDrawerOpen(Gravity.START)
			// reports on.
			drawer.addView(list, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
			setContentView(drawer);
			// Ids 1, 4 and 2 name the drawer, its list and the content.
			init(false, 0, 1, 4, 2, 0);
			initDrawerButton(android.R.drawable.ic_menu_more, android.R.string.ok, android.R.string.cancel, 3);
			setMenu(MENU, "Home", new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, MENU));
		}

		@Override
		protected void addSectionFragment(String section) {
			opened.add(section);
			// A section is pushed only when it differs from the current one, so reopening Shop on
			// resume adds no stack entry.
			if (!section.equals(currentSection))
				customBackStack.push(section);
			currentSection = section;
		}

		@Override
		public boolean isTablet() {
			return false;
		}
	}

	@After
	public void resetSections() {
		// customBackStack and currentSection are static, so without clearing them a later test
		// would start with this test's sections.
		DrawerMenuActivity.customBackStack.clear();
		DrawerMenuActivity.currentSection = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void menuOpensClosesAndOpensSectionsAndBackRetracesThem() {
		ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
		ShopActivity activity = controller.get();
		idle();
		// Setting the menu opens the start section, Home, exactly once.
		assertEquals(List.of("Home"), activity.opened);
		View menu = activity.findViewById(3);
		menu.performClick();
		assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
		menu.performClick();
		assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));

		// a tapped row closes the drawer, then opens its section
		menu.performClick();
		((ListView) activity.findViewById(4)).performItemClick(null, 1, 1);
		// Position 1 of MENU is Shop.
		assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
		idle();
		assertEquals(List.of("Home", "Shop"), activity.opened);

		// coming back to the activity reopens the current section
		controller.pause().resume();
		idle();
		// Resuming reopens Shop, which is recorded again even though it is already current.
		assertEquals(List.of("Home", "Shop", "Shop"), activity.opened);

		// back closes the menu, then goes to the previous section, then leaves
		menu.performClick();
		// While the drawer is open, back only closes it.
		activity.onBackPressed();
		assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
		activity.onBackPressed();
		idle();
		// The second back returns to Home, and the activity stays open.
		assertEquals(List.of("Home", "Shop", "Shop", "Home"), activity.opened);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// A third back, made from Home, finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
