// Stand-in for the Android support library's LocalBroadcastManager (android.support.v4.content): broadcasts inside the process, delivered on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered receivers with their filters; a broadcast goes, on the main thread, to
 * every receiver whose filter matches the intent.
 */
public final class LocalBroadcastManager {

	private static final String TAG = "LocalBroadcastManager";
	private static final Object LOCK = new Object();
	private static LocalBroadcastManager sInstance;

	private final Context mAppContext;
	private final Handler mHandler;
	private final List<ReceiverRecord> mReceivers = new ArrayList<ReceiverRecord>();

	private static final class ReceiverRecord {
		final IntentFilter filter;
		final BroadcastReceiver receiver;

		ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
			this.filter = filter;
			this.receiver = receiver;
		}
	}

	public static LocalBroadcastManager getInstance(Context context) {
		synchronized (LOCK) {
			if (sInstance == null) {
				sInstance = new LocalBroadcastManager(context.getApplicationContext());
			}
			return sInstance;
		}
	}

	private LocalBroadcastManager(Context context) {
		mAppContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (mReceivers) {
			mReceivers.add(new ReceiverRecord(filter, receiver));
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (mReceivers) {
			for (int i = mReceivers.size() - 1; i >= 0; i--) {
				if (mReceivers.get(i).receiver == receiver) {
					mReceivers.remove(i);
				}
			}
		}
	}

	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
		String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
		synchronized (mReceivers) {
			for (ReceiverRecord record : mReceivers) {
				if (record.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
						intent.getCategories(), TAG) >= 0) {
					targets.add(record.receiver);
				}
			}
		}
		if (targets.isEmpty()) {
			return false;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BroadcastReceiver receiver : targets) {
					receiver.onReceive(mAppContext, intent);
				}
			}
		});
		return true;
	}
}
