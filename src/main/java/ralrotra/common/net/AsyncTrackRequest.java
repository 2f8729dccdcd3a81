package ralrotra.common.net;

import android.os.AsyncTask;

/**
 * Sends params[0] as JSON. The result is the same request when the server answered 2xx, null
 * otherwise, so a queue can drop what was delivered.
 */
public class AsyncTrackRequest extends AsyncTask<SimpleJSONRequest, Void, SimpleJSONRequest> {

	private static final String TAG = "AsyncTrackRequest";

	@Override
	protected SimpleJSONRequest doInBackground(SimpleJSONRequest... params) {
		AsyncJSONCommunication comm = new AsyncJSONCommunication();
		// Called directly instead of executed, so comm's observers are never told. Only
		// isSucceeded is read.
		comm.send(params[0]);
		return comm.isSucceeded() ? params[0] : null;
	}
}
