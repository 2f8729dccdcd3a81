/*
 * Sends a GET to the base_url string resource followed by the tag and unwraps the server's
 * GenericResponse envelope before calling back. A response whose status is true and whose data is
 * present yields that data re-encoded as JSON; every other outcome becomes a single error string.
 */
package ralrotra.it.miny.net;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerHelper;
import ralrotra.common.net.JSONServerListener;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.GenericResponse;

public class MiNyFusionPluginServer {

	public static void get(final Context context, String tag, final JSONServerListener l){
		
		JSONServerHelper comm = new JSONServerHelper();
		// The tag is appended directly, with no separator inserted between it and base_url.
		comm.sendRequest(context.getString(R.string.base_url)+tag, null, "GET", getHeaders(context), new JSONServerListener() {
			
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
				// Transport failures forward only the message; errorCode is not passed on.
				l.onError(errorMsg);
			}
		});
	}

	/**
	 * Returns a fresh empty map, so these requests carry no custom headers.
	 */
	private static Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		return headers;
	}
}
