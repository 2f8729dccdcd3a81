/*
 * Drives UCarousel through a previous and a next button, which it finds through the btnPrev and
 * btnNext attributes that name two sibling button ids. show builds the activity, the layout and a
 * string adapter, and records each onPageSelected position in selected. shown reads the one page
 * the carousel holds. The test checks the buttons' visibility at each end, the order of selected
 * positions, a two-page carousel, and that a null adapter removes every page.
 */
package ralrotra.common.ui.images;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ralrotra.common.LibraryTest;
import ralrotra.common.R;

@RunWith(RobolectricTestRunner.class)
public class UCarouselTest extends LibraryTest {

	/**
	 * These fields are reassigned on every call to show, so after the second show they refer to
	 * the new carousel and its buttons.
	 */
	private Button prev, next;
	private UCarousel carousel;
	/**
	 * Positions in the order onPageSelected reported them: next, next, prev gives 1, 2, 1.
	 */
	private final List<Integer> selected = new ArrayList<>();

	/** A carousel between its two buttons (any two ids of the library), shown in an activity. */
	private void show(String... items) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout parent = new LinearLayout(activity);
		prev = new Button(activity);
		prev.setId(R.id.btn_flip_back);
		next = new Button(activity);
		next.setId(R.id.btn_flip);
		carousel = new UCarousel(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.btnPrev, "@id/btn_flip_back")
				.addAttribute(R.attr.btnNext, "@id/btn_flip").build());
		parent.addView(prev);
		parent.addView(carousel, new LinearLayout.LayoutParams(400, 200));
		parent.addView(next);
		activity.setContentView(parent);
		// Pending main-thread work from setContentView is run before the adapter is set.
		shadowOf(Looper.getMainLooper()).idle();

		// getView fills text1 of the inflated simple_list_item_1 view with the item at that
		// position; 1f is passed to the adapter as given.
		carousel.setAdapter(new UCarouselAdapter<String>(activity, Arrays.asList(items), android.R.layout.simple_list_item_1, 1f) {
			@Override
			public View getView(int position, View v, ViewGroup container) {
				((TextView) v.findViewById(android.R.id.text1)).setText(items[position]);
				return v;
			}
		});
		carousel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
	}

	private String shown() {
		// Exactly one child is required, so this also checks that only the shown page is attached
		// to the carousel.
		assertEquals(1, carousel.getChildCount());
		return ((TextView) carousel.getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void buttonsPageThroughTheAdapterPages() {
		show("spring", "summer", "autumn");
		assertEquals("spring", shown());
		// On the first page prev is GONE and next is VISIBLE; on the last page next is hidden
		// instead.
		assertEquals(View.GONE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		next.performClick();
		assertEquals("summer", shown());
		assertEquals(View.VISIBLE, prev.getVisibility());
		next.performClick();
		assertEquals("autumn", shown());
		assertEquals(View.GONE, next.getVisibility());
		prev.performClick();
		assertEquals(Arrays.asList(1, 2, 1), selected);

		// with two pages too, the first one offers the next
		show("spring", "summer");
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertEquals("summer", shown());
		assertEquals(View.GONE, next.getVisibility());

		// and the pages can be cleared
		carousel.setAdapter(null);
		assertEquals(0, carousel.getChildCount());
	}
}
