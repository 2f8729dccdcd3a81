/*
 * Checks UToast.show under Robolectric. A plain message shows as a long toast, and a later call
 * with a string resource and true cancels the toast still on screen and shows a short one.
 * ShadowToast reads back the latest toast's text and duration.
 */
package ralrotra.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class UToastTest extends LibraryTest {

	@Test
	public void showsTheMessage() {
		Context context = RuntimeEnvironment.getApplication();
		UToast.show(context, "Added to cart");
		// The main looper is drained so the posted toast has been shown before ShadowToast is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		// a new message replaces the one on screen instead of waiting behind it
		Toast first = ShadowToast.getLatestToast();
		// With true as the third argument, the toast is expected to be LENGTH_SHORT rather than
		// the LENGTH_LONG of the first call.
		UToast.show(context, android.R.string.ok, true);
		assertTrue(shadowOf(first).isCancelled());
		assertEquals(context.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
