/*
 * Runs an UnzipTask on a zip file and relays its callbacks to the registered observers. It
 * registers itself as the task's observer and forwards each file name and each error to the
 * observers in registration order.
 */
package ralrotra.common.zip;

import java.io.File;
import java.util.Vector;

public class UnZipper implements UnzipperObserver {
	
	private static final String TAG = "UnZipper";

	private UnzipTask unzipTask;
	
	private Vector<UnzipperObserver> observers = new Vector<UnzipperObserver>();
	
	/**
	 * Each call starts a new task and replaces the stored reference to the previous one.
	 */
	public void unzip(File zip) {
		unzipTask= new UnzipTask();
		unzipTask.registerObserver(this);
		unzipTask.execute(zip);
	}

	@Override
	public void onFileUnzipped(String nomeFile) {
		for(UnzipperObserver o : observers){
			o.onFileUnzipped(nomeFile);
		}	
	}

	@Override
	public void onUnzipError() {
		for(UnzipperObserver o : observers){
			o.onUnzipError();
		}	
	}
	
	//METODI PER OBSERVER//

	public void registerObserver(UnzipperObserver o) {
		observers.add(o);
	}

	public void removeObserver(UnzipperObserver o) {
		observers.remove(o);
	}



}
