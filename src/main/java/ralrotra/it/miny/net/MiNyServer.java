/*
 * Sends GET, POST, DELETE and PUT requests to the app server and unwraps a shared GenericResponse
 * envelope before the caller's listener sees anything. Each verb appends the tag to the base_url
 * string resource, sends through a new JSONServerHelper with headers built fresh by getHeaders,
 * and hands back either the envelope's data re-encoded as JSON or one error string.
 */
package ralrotra.it.miny.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ralrotra.common.data.JSON;
import ralrotra.common.data.UnixTimestamp;
import ralrotra.common.net.JSONServerHelper;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.GenericResponse;

public class MiNyServer {

	/**
	 * GET with no body; the tag is appended with no separator, so a tag such as "wishlist" yields
	 * base_url followed directly by "wishlist".
	 */
	public static void get(final Context context, String tag, final JSONServerListener l){
		
		JSONServerHelper comm = new JSONServerHelper();
		comm.sendRequest(context.getString(R.string.base_url)+tag, null, "GET", getHeaders(context), new JSONServerListener() {
			
			@Override
			public void onResult(String jsonResult) {
				try{
					// Status true with data calls onResult with the data as JSON; status true with
					// null data reports "null data"; status false reports the server's error text,
					// or "unknown error" if it is absent; unparseable JSON reports "bad json".
					GenericResponse result = JSON.decode(jsonResult, GenericResponse.class);
					if(result.isStatus()){
						if(result.getData()==null) l.onError("null data");
						else l.onResult(JSON.encode(result.getData()));
					}else if (result.getError()==null) l.onError("unknown error");
					else l.onError(result.getError());
				}catch(IOException e){
					l.onError("bad json");
				}
				
			}

			@Override
			public void onError(String errorMsg, int errorCode) {
				// Transport failures forward only the message; errorCode is dropped.
				l.onError(errorMsg);
			}
		});
	}
	
	/**
	 * Same envelope handling as get, with json sent as the request body.
	 */
	public static void post(final Context context, String tag, String json, final JSONServerListener l){
		
		JSONServerHelper comm = new JSONServerHelper();
		comm.sendRequest(context.getString(R.string.base_url)+tag, json, "POST", getHeaders(context), new JSONServerListener() {
			
			@Override
			public void onResult(String jsonResult) {
				try{
					GenericResponse result = JSON.decode(jsonResult, GenericResponse.class);
					if(result.isStatus()){
						if(result.getData()==null) l.onError("null data");
						else l.onResult(JSON.encode(result.getData()));
					}else if (result.getError()==null) l.onError("unknown error");
					else l.onError(result.getError());
				}catch(IOException e){
					l.onError("bad json");
				}
				
			}

			@Override
			public void onError(String errorMsg, int errorCode) {
				l.onError(errorMsg);
			}
		});
	}
	
	/**
	 * DELETE with no body, so any resource id goes in the tag, as in "wishlist/" followed by a
	 * product id.
	 */
	public static void delete(final Context context, String tag, final JSONServerListener l){
		
		JSONServerHelper comm = new JSONServerHelper();
		comm.sendRequest(context.getString(R.string.base_url)+tag, null, "DELETE", getHeaders(context), new JSONServerListener() {
			
			@Override
			public void onResult(String jsonResult) {
				try{
					GenericResponse result = JSON.decode(jsonResult, GenericResponse.class);
					if(result.isStatus()){
						if(result.getData()==null) l.onError("null data");
						else l.onResult(JSON.encode(result.getData()));
					}else if (result.getError()==null) l.onError("unknown error");
					else l.onError(result.getError());
				}catch(IOException e){
					l.onError("bad json");
				}
				
			}

			@Override
			public void onError(String errorMsg, int errorCode) {
				l.onError(errorMsg);
			}
		});
	}
	
	public static void put(final Context context, String tag, String json, final JSONServerListener l){
		
		JSONServerHelper comm = new JSONServerHelper();
		comm.sendRequest(context.getString(R.string.base_url)+tag, json, "PUT", getHeaders(context), new JSONServerListener() {
			
			@Override
			public void onResult(String jsonResult) {
				try{
					GenericResponse result = JSON.decode(jsonResult, GenericResponse.class);
					if(result.isStatus()){
						if(result.getData()==null) l.onError("null data");
						else l.onResult(JSON.encode(result.getData()));
					}else if (result.getError()==null) l.onError("unknown error");
					else l.onError(result.getError());
				}catch(IOException e){
					l.onError("bad json");
				}
				
			}

			@Override
			public void onError(String errorMsg, int errorCode) {
				l.onError(errorMsg);
			}
		});
	}
	
	/**
	 * Built on every request, so X-Timestamp is current and X-Customer follows whichever user is
	 * stored at that moment.
	 */
	private static Map<String, String> getHeaders(Context context){
		Map<String, String> headers = new HashMap<String, String>();
		// X-Customer is left out entirely when no user is stored, such as before login or after
		// logout.
		if(App.getData().getUser()!=null)headers.put("X-Customer", String.valueOf(App.getData().getUser().getId()));
		// Language code of the device default locale, such as "en".
		headers.put("X-Language", Locale.getDefault().getLanguage());
		headers.put("X-Timestamp", String.valueOf(UnixTimestamp.now()));
		headers.put("X-Public", context.getString(R.string.public_key));
		String version = getVersion(context);
		// getVersion gives null when the package lookup fails or versionName is unset; an empty
		// string is sent instead.
		if(version==null) version = "";
		headers.put("X-ApplicationVersion", version);
		// For example "Android API Level:28" on a device whose SDK_INT is 28.
		headers.put("X-OperatingSystemVersion", "Android API Level:"+Build.VERSION.SDK_INT);
		return headers;
	}
	
	/**
	 * Reads versionName of this app's own package; a NameNotFoundException is logged and null is
	 * returned.
	 */
	private static String getVersion(Context context){
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ULog.e(MiNyServer.class.getSimpleName(), "Cannot extract version", e);
		}
		return versionName;
	}
}
