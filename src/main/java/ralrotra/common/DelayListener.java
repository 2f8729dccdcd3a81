/*
 * Callback with a single onTimeout method, which Delay.setTimeout attaches to its SleepTask.
 */
package ralrotra.common;

public abstract interface DelayListener {
	public abstract void onTimeout();
}
