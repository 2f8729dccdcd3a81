package ralrotra.common.ui;

import android.util.Log;

import java.io.IOException;

import ralrotra.common.data.JSON;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null" instead of making Log
 * throw, since callers pass exception messages and server texts that may be null.
 */
public class ULog {
	private static final String TAG = "ULog";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void wtf(String tag, String msg) {
		Log.wtf(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		// The stack trace of tr is appended to the entry.
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * Logs the JSON encoding of value at debug level; an encoding failure is logged as an error.
	 */
	public static void logEncodedValue(String tag, Object value) {
		try {
			d(tag, JSON.encode(value));
		} catch (IOException e) {
			// Logged under ULog's own tag, with the caller's tag in the message.
			e(TAG, "can't encode value for " + tag, e);
		}
	}
}
