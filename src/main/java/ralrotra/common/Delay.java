package ralrotra.common;

public class Delay {
	/**
	 * Runs listener.onTimeout after millisec via SleepTask, returning at once instead of blocking.
	 */
	public static void setTimeout(int millisec, DelayListener listener) {
		SleepTask task = new SleepTask();
		task.setListener(listener);
		Integer[] params = new Integer[1];
		params[0] = Integer.valueOf(millisec);
		task.execute(params);
	}
}
