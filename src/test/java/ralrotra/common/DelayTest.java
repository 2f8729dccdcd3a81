/*
 * Checks that Delay.setTimeout runs its callback only after the delay and on the main thread. The
 * callback sets called only when it runs on the main looper, so a run on another thread leaves it
 * false and the wait fails.
 */
package ralrotra.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayTest extends LibraryTest {

	private boolean called;

	@Test
	public void callsBackOnTheMainThreadAfterTheDelay() throws Exception {
		Delay.setTimeout(1000, () -> called = Looper.myLooper() == Looper.getMainLooper());
		// 100 ms is far short of the 1000 ms delay, so idling the main looper now must not yet run
		// the callback.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(called);
		// Keeps idling the main looper for up to about 10 s until the callback has set called.
		await(() -> called);
		assertTrue(called);
	}
}
