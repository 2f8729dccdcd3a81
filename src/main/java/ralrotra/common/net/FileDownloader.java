/*
 * Fetches a file into the app's external files directory once and reuses it on later calls,
 * showing a cancellable progress dialog while it downloads. If the file already exists, download
 * hands it straight to the observers. Otherwise a FileDownloaderTask writes to a file with the
 * _TEMP_ prefix and reports back to this class, which copies that file onto the final name and
 * then deletes it. Cancelling stops the task, notifies the observers and removes the temp file.
 */
package ralrotra.common.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrotra.common.ui.ULog;

public class FileDownloader implements FileDownloaderTaskObserver{

	private Context context;
	private String fileURL, fileName, msg;
	private FileDownloaderTask downloadTask;
	private File file, tempFile;
	private static final String TAG="FileDownloader";
	private Vector<FileDownloaderObserver> observers;
	private ProgressDialog preloader;
	
	public FileDownloader(Context _context)
	{	
		observers = new Vector<FileDownloaderObserver>();
		context = _context;
	}
	
	public void download(String _fileURL, String _fileName, String _msg) {
		fileURL = _fileURL;
		fileName = _fileName;
		msg = _msg;
		// The existence of this file is the cache check: any file found here is returned without
		// using the network.
		file = new File(context.getExternalFilesDir(null), _fileName);
		if(!file.exists()){
			downloadFile(fileURL, fileName, msg);
		}else{
			returnFile(file);
		}
	}

	private void downloadFile(String _fileURL, String _fileName, String _msg) {
		tempFile = new File(context.getExternalFilesDir(null), "_TEMP_"+_fileName);
		
		downloadTask = new FileDownloaderTask(context);
		downloadTask.registerObserver(this);
		// The task receives only the temp name and resolves it under the same external files
		// directory, so tempFile points at the file the task writes.
		downloadTask.execute(_fileURL, "_TEMP_"+_fileName);
		preloader = new ProgressDialog(context);
		preloader.setTitle(_msg);
		preloader.setIndeterminate(false);
		preloader.setMax(100);
		preloader.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		preloader.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				downloadTask.cancel(true);
				downloadTask.removeObserver(FileDownloader.this);
				for (FileDownloaderObserver o : observers) {
					o.onFileDownloadCancelled();
				}
				deleteTempFile();
			}
		});
		preloader.show();
	}

	@Override
	public void onFileDownloaded(File _tempFile) {
		tempFile = _tempFile;
		if(preloader != null){
			preloader.dismiss();
			if(downloadTask!=null){
				downloadTask.removeObserver(this);
			}
		}
		try {
			// A failed copy deletes the partial final file so that the cache check in download
			// never returns it. The failure is then reported as copy_error.
			copy(tempFile, this.file);
		} catch (Exception e) {
			this.file.delete();
			onFileDownloadError("copy_error");
			return;
		}
		returnFile(this.file);		
		deleteTempFile();
	}


	@Override
	public void onFileDownloadError(String error)
	{
		preloader.dismiss();
		ULog.e(TAG, error);
		// If the final file exists, the observers get it as a success. Otherwise the temp file is
		// removed and the error is passed on to them.
		if(this.file.exists()){
			returnFile(this.file);
		}else{
			deleteTempFile();
			for (FileDownloaderObserver o : observers) {
				o.onFileDownloadError(error);
			}
		}
		downloadTask.removeObserver(this);
	}

	@Override
	public void onFileDownloadProgress(Integer perc) {
		// The task publishes -1 before it connects and sends percentages only when the length is
		// known. Values of zero or below therefore switch the bar to indeterminate and hide its
		// number and percent labels.
		if(perc>0){
			if(preloader.isIndeterminate()){
				preloader.setIndeterminate(false);
				preloader.setProgressNumberFormat("%1d");
			}
			preloader.setProgress(perc);
		}else{
			preloader.setIndeterminate(true);
			preloader.setProgressNumberFormat(null);
			preloader.setProgressPercentFormat(null);
		}
	}
	
	private void deleteTempFile(){
		try{
			boolean deleted = this.tempFile.delete();
			if(!deleted){
				ULog.e(TAG, "non è stato possibile eliminare il file incompleto");
			}
		}catch (Exception e) {
			ULog.e(TAG, "non è stato possibile eliminare il file incompleto");
		}
	}
	
	
	private void returnFile(File file){
		for (FileDownloaderObserver o : observers) {
			o.onFileDownloaded(file);
		}
	}
	
	public void copy(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src);
	         OutputStream out = new FileOutputStream(dst)) {
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    }
	}

	public void registerObserver(FileDownloaderObserver o){
		observers.add(o);
	}
	
	public void removeObserver(FileDownloaderObserver o){
		observers.remove(o);
	}
}
