package ralrotra.common.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import ralrotra.common.ui.ULog;

/**
 * sUrl[0] is the URL and sUrl[1] a file name inside the external files directory. The result is
 * null on success or an error text. Progress is -1 first, then 0 to 100.
 */
public class FileDownloaderTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private Vector<FileDownloaderTaskObserver> observers;
	private static final String TAG = "FileDownloaderTask";
	private File file;
	
	public FileDownloaderTask(Context context){
		observers = new Vector<FileDownloaderTaskObserver>();
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... sUrl) {
		BufferedInputStream input = null;
		BufferedOutputStream stream = null;
		HttpURLConnection connection = null;
		try {
			// -1 lets observers show an indeterminate state before the size is known.
			publishProgress(-1);
			URL url = new URL(sUrl[0]);
			String filename = sUrl[1];

			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP "
						+ connection.getResponseCode() + " "
						+ connection.getResponseMessage();
			}

			// FileOutputStream below overwrites any existing file with this name.
			file = new File(context.getExternalFilesDir(null), filename);

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			ULog.d(TAG, String.valueOf(fileLength) + " byte");
			// download the file
			input = new BufferedInputStream(connection.getInputStream());
			stream = new BufferedOutputStream(new FileOutputStream(file.getPath()));

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling with back button
				if (isCancelled()) {
					input.close();
					return null;
				}
				ULog.wtf(TAG+"--download", "Sono a "+total);
				// total is a long, so total * 100 cannot overflow, e.g. 512000 of 1024000 bytes
				// gives 50.
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				stream.write(data, 0, count);
			}
		} catch (Exception e) {
			// Any exception, including a malformed URL, becomes the error string.
			return e.toString();
		} finally {
			// Close failures are ignored, and the connection is still disconnected.
			try {
				if (stream != null) {
					stream.flush();
					stream.close();
				}
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// This wake lock is released in onPostExecute or onCancelled.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		for (FileDownloaderTaskObserver o : observers) {
			o.onFileDownloadProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mWakeLock.release();
		// observers may unregister themselves while being notified
		if (result != null) {
			// Every error reaches observers as "no data"; the task's own error text is not passed
			// on.
			for (FileDownloaderTaskObserver observer : new Vector<FileDownloaderTaskObserver>(observers)) {
				observer.onFileDownloadError("no data");
			}
		} else{
			for (FileDownloaderTaskObserver o : new Vector<FileDownloaderTaskObserver>(observers)) {
				o.onFileDownloaded(this.file);
			}
		} 
	}

	@Override
	protected void onCancelled(String result) {
		// onPostExecute is not called after cancellation
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	/**
	 * Observers are called on the UI thread from onProgressUpdate and onPostExecute.
	 */
	public void registerObserver(FileDownloaderTaskObserver o){
		observers.add(o);
	}
	
	public void removeObserver(FileDownloaderTaskObserver o){
		observers.remove(o);
	}
}
