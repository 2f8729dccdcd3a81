/*
 * Background task that reads a URL's Last-Modified header and passes the result to each registered
 * observer, in registration order, once the task completes. The value is in milliseconds: it is 0
 * when the server sends no header and -1 after any exception.
 */
package ralrotra.common.net;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import ralrotra.common.ui.ULog;

public class AsyncGetModifiedDate extends AsyncTask<String, Void, Long> {

	private static final String TAG = "AsyncGetModifiedDate";
	private Vector<AsyncGetModifiedDateObserver> observers;
	
	public AsyncGetModifiedDate() {
		observers= new Vector<AsyncGetModifiedDateObserver>();
	}

	@Override
	protected Long doInBackground(String... params) {
		Long result;
		try {
			// setFollowRedirects is static, so this turns off redirect following for every
			// HttpURLConnection in the process. A redirect response is then read as it is.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(params[0])
					.openConnection();
			// getLastModified hides a failed connection as 0; connecting first makes it throw.
			con.connect();

			long date = con.getLastModified();
			con.disconnect();
			
			if (date == 0) {
				ULog.d(TAG, "No last-modified information.");
			} else {
				ULog.d(TAG, "Last-Modified: " + (new Date(date)));
			}
			result = date;
		} catch (Exception e) {
			result = -1L;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Long date) {
		super.onPostExecute(date);
		for (AsyncGetModifiedDateObserver observer : observers) {
			observer.onGotModifiedDate(date);
		}
	}
	
	public void registerObserver(AsyncGetModifiedDateObserver o){
		observers.add(o);
	}
	
	public void removeObserver(AsyncGetModifiedDateObserver o){
		observers.remove(o);
	}
	
}
