package ralrotra.common;

import android.os.AsyncTask;

/**
 * Sleeps params[0] milliseconds off the main thread, then calls the listener's onTimeout on the
 * UI thread.
 */
public class SleepTask extends AsyncTask<Integer, Void, Void> {

	private static final String TAG = "SleepTask";
	private DelayListener listener;

	public void setListener(DelayListener l) {
		listener = l;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		try {
			// params[0] must be a non-null Integer, since it is unboxed here.
			Thread.sleep(params[0]);
		} catch (InterruptedException e) {
			// Sets the interrupt status again after the catch has cleared it.
			Thread.currentThread().interrupt();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Without a listener the delay ends with no effect.
		if (listener != null)
			listener.onTimeout();
	}
}
