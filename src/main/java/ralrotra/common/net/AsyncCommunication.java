package ralrotra.common.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

import ralrotra.common.ui.ULog;

/**
 * Sends params[0] over HttpURLConnection off the main thread and reports to every observer on the
 * UI thread: onSuccess with the response body for a 2xx answer, otherwise onFail with the error
 * body (or the status message, or the exception message) and the HTTP code, 0 when no response
 * arrived. Subclasses only choose the Content-Type.
 */
public abstract class AsyncCommunication extends AsyncTask<SimpleJSONRequest, Void, String> {

	private static final String TAG = "AsyncCommunication";
	private Vector<CommunicationObserver> observers;
	/**
	 * These are written by send and never reset, so each instance carries the result of a single
	 * request.
	 */
	private boolean succeeded = false;
	private int responseCode = 0;
	private String error;

	public AsyncCommunication() {
		observers = new Vector<CommunicationObserver>();
	}

	protected abstract String getContentType();

	@Override
	protected String doInBackground(SimpleJSONRequest... params) {
		return send(params[0]);
	}

	/**
	 * Runs the request on the calling thread. Returns the body on a 2xx answer, null otherwise.
	 */
	String send(SimpleJSONRequest req) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) req.getUrl().openConnection();
			connection.setRequestMethod(req.getVerb());
			connection.setRequestProperty("Content-Type", getContentType());
			// Set after Content-Type, so a custom "Content-Type" entry replaces it.
			if (req.getCustomHeaders() != null) {
				for (Map.Entry<String, String> header : req.getCustomHeaders().entrySet())
					connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// Only POST and PUT carry a body: turning output on would make a GET a POST.
			if ("POST".equals(req.getVerb()) || "PUT".equals(req.getVerb())) {
				// A null body is sent as zero bytes.
				byte[] body = (req.getData() != null ? req.getData() : "").getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Blocks until the status line arrives. If this throws, responseCode stays 0.
			responseCode = connection.getResponseCode();
			if (responseCode >= 200 && responseCode < 300) {
				succeeded = true;
				return read(connection.getInputStream());
			}
			// getErrorStream gives null when there is no error body. The status message is used
			// instead, and it may be null as well.
			String errorBody = read(connection.getErrorStream());
			error = (errorBody != null && errorBody.length() > 0) ? errorBody : connection.getResponseMessage();
		} catch (IOException e) {
			ULog.e(TAG, "request failed: " + req.getVerb() + " " + req.getUrl(), e);
			error = e.getMessage();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	boolean isSucceeded() {
		return succeeded;
	}

	/**
	 * Reads to the end as UTF-8, whatever charset the server declares, and always closes the
	 * stream.
	 */
	private static String read(InputStream in) throws IOException {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				bytes.write(buffer, 0, count);
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// observers may unregister themselves while being notified
		for (CommunicationObserver o : new Vector<CommunicationObserver>(observers)) {
			// succeeded, error and responseCode were written on the background thread; AsyncTask
			// makes them visible here.
			if (succeeded)
				o.onSuccess(result);
			else
				o.onFail(error, responseCode);
		}
	}

	public void registerObserver(CommunicationObserver o) {
		observers.add(o);
	}

	public void removeObserver(CommunicationObserver o) {
		observers.remove(o);
	}
}
