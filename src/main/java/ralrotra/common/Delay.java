/*
 * Starts a SleepTask that carries the listener, passing the delay in milliseconds to its execute
 * call.
 */
package ralrotra.common;

public class Delay {
	public static void setTimeout(int millisec, DelayListener listener) {
		SleepTask task = new SleepTask();
		task.setListener(listener);
		task.execute(millisec);
	}
}
