/*
 * Keeps a queue of SimpleJSONRequest objects and retries sending them on a timer until each one
 * succeeds. onStartCommand loads the saved queue from the "json_q" key of the preferences file
 * named appName + "_q", starts the timer and listens for the local "add_request" broadcast. Each
 * timer round runs SendDataTask, which sends every queued request one after another and drops the
 * ones that come back. Requests that arrive while a round runs wait in newRequests and are merged
 * when the round ends. onDestroy writes the queue back to the same key.
 */
package ralrotra.common.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import ralrotra.common.data.JSON;
import ralrotra.common.ui.ULog;

/**
 * Background service for handling offline request uploads.
 * Pending requests are saved to shared preferences when the service is
 * destroyed and reloaded when it starts again. The start intent may carry
 * the "timeout" (seconds between retries) and "app_name" (used to name the
 * preferences file) extras. New requests arrive through the local
 * "add_request" broadcast.
 */
public class UploadQueue extends Service{

	private static final String TAG = "UploadQueue";
	/**
	 * Read and written by the broadcast thread and the timer thread, hence volatile. It is true
	 * for the whole of a round.
	 */
	private volatile boolean working = false;
	private Timer timer;
	SendDataTask myTask = new SendDataTask();
	private static String appName = "ralrotra"; 
	/**
	 * q is what each round sends. newRequests buffers arrivals during a round. The copy-on-write
	 * lists let the receiver iterate them while the timer thread adds or removes entries.
	 */
	private CopyOnWriteArrayList<SimpleJSONRequest> q, newRequests;
	/**
	 * Seconds between rounds. For example, 60 gives a timer period of 60 * 1000 = 60000 ms.
	 */
	private static int TIMEOUT = 60;
	
	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	public int onStartCommand(Intent i, int flags, int startid){
		
		ULog.d(TAG, "onStartCommand");
		if(i==null) return START_NOT_STICKY;

		// The extra is read only when present, so a start without it keeps the value set by an
		// earlier start.
		if(i.hasExtra("timeout"))
			TIMEOUT = i.getIntExtra("timeout", 
					TIMEOUT);
		if(i.hasExtra("app_name"))
			appName = i.getStringExtra("app_name");
		
		// The saved queue is read only the first time. Later starts of the same instance keep the
		// queue already in memory.
		if(q == null)
		{
			try {
				SharedPreferences sp = this.getSharedPreferences(appName+"_q", Context.MODE_PRIVATE);
				String s = sp.getString("json_q", null);
				if(s != null)
				q = new CopyOnWriteArrayList<SimpleJSONRequest>(JSON.decodeList(s,SimpleJSONRequest.class));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If there is no saved string, or decoding throws, the queue starts empty.
			if(q == null) q = new CopyOnWriteArrayList<SimpleJSONRequest>();
			
		}
		
		newRequests = new CopyOnWriteArrayList<SimpleJSONRequest>();

		if(timer == null) timer = new Timer();
		// Schedules a round at once (delay 0).
		restartTimer();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(AddRequestReceiver, new IntentFilter("add_request"));
		
		return START_NOT_STICKY;
	}

	private BroadcastReceiver AddRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ULog.d(TAG, "new req");
			SimpleJSONRequest request = (SimpleJSONRequest)intent.getSerializableExtra("request");
			// skip requests already queued or waiting to be queued
			boolean send = true;
			// A request equal to one already in either list is ignored.
			for(SimpleJSONRequest r: q){
				if(r.equals(request)){
					send = false;
					break;
				}
			}
			for(SimpleJSONRequest r: newRequests){
				if(r.equals(request)){
					send = false;
					break;
				}
			}
			if(send){
				ULog.d(TAG, "mando");
				// Uses the same monitor as the synchronized addNewRequests. While a round runs,
				// the request stays in newRequests until the round's own addNewRequests call.
				synchronized (UploadQueue.this) {
					newRequests.add(request);
					if(!working)addNewRequests();
				}
			}else ULog.d(TAG, "non mando");
		}
	};
	
	/**
	 * Moves buffered requests into q and gives newRequests a fresh list. When called from a round,
	 * working is still true, so the timer is not restarted.
	 */
	private synchronized void addNewRequests(){
		for(SimpleJSONRequest r: newRequests)
			q.add(r);
		newRequests = new CopyOnWriteArrayList<SimpleJSONRequest>();
		
		if(!working)restartTimer();
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so both the task and the timer are replaced.
	 */
	private void restartTimer()
	{
		ULog.d(TAG, "restart timer/task");
		myTask.cancel();
		myTask = new SendDataTask();
		timer.cancel();
		timer = new Timer();
		timer.schedule(myTask,0, TIMEOUT * 1000);
	}
	
	private void stopTimer()
	{
		ULog.d(TAG, "stop timer");
		timer.cancel();
		timer.purge();
		timer = new Timer();
	}
	
	class SendDataTask extends TimerTask {
		@Override
		public void run() {
			ULog.d(TAG, "TICK, q size: "+q.size() +" - "+toString());
			if(!working)
			{
				// Cancels further rounds when nothing is queued. The next addNewRequests restarts
				// them.
				if(q.size() == 0) stopTimer();
					
				List<SimpleJSONRequest> deleteList = new ArrayList<SimpleJSONRequest>();
				working = true;
				for(SimpleJSONRequest req : q)
				{
					try{
						AsyncTrackRequest comm = new AsyncTrackRequest();
						comm.execute(req);
						// get blocks the timer thread until this request finishes, so requests go
						// out one at a time in queue order. A null result or an exception keeps
						// the request for the next round.
						SimpleJSONRequest result = comm.get();
						if(result!=null)
							deleteList.add(result);
					}catch(Exception e){
						ULog.e(TAG, "impossibile codificare richiesta track");
					}
				}
				
				// Removal by equals happens after the loop, outside the iteration.
				for(SimpleJSONRequest entry : deleteList)
					q.remove(entry);
				
				addNewRequests();
				working = false;
			}
		}
	}
	
	@Override
	public void onDestroy(){
		// Stops the sending rounds: the next start reloads the saved queue and would send it again.
		myTask.cancel();
		timer.cancel();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AddRequestReceiver);
		// Buffered requests are merged first so they are saved too.
		for(SimpleJSONRequest r: newRequests)
			q.add(r);
		try{
			SharedPreferences sp = this.getSharedPreferences(appName+"_q", Context.MODE_PRIVATE);
			String s = JSON.encode(q);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("json_q", s);
			ed.commit();
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Ends the service with stopSelf, after which onDestroy saves the queue.
	 */
	public void killQueue()
	{
		stopSelf();
	}
	
}
