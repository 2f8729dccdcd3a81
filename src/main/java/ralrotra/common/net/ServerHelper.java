package ralrotra.common.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Generic server helper only capable of opening connection with remote servers.
 * It creates an asynchronous call (so it can be used also on UI main thread)
 * and allows observers to get notified when the call has ended (either with
 * fail or success).
 */
public class ServerHelper implements CommunicationObserver{
	/**
	 * Log tag for this helper.
	 */
	private static final String TAG = "JSONServerHelper";
	public static final String X_WWW_FORM_URLENCODED_CONTENT = "application/x-www-form-urlencoded";
	public static final String JSON_CONTENT = "application/json";
	/**
	 * The listener of the latest sendRequest; each call's own result goes to the listener it was
	 * given, through the helper that sendRequest makes for that call.
	 */
	protected JSONServerListener listener;

	public void sendRequest(String url, String dataJson, String bodyType, String verb, JSONServerListener listener)
	{
		sendRequest(url, dataJson, bodyType, verb, null, null, listener);
	}
	public void sendRequest(String url, String dataJson, String bodyType, String verb, Map<String,String> customHeaders, JSONServerListener listener)
	{
		sendRequest(url, dataJson, bodyType, verb, customHeaders, null, listener);
	}
	
	public void sendRequest(String url, String dataJson, String bodyType, String verb, Map<String,String> customHeaders, Map<String,String> parameters, JSONServerListener listener)
	{
		// A null body is sent as an empty string.
		if(dataJson == null) dataJson = "";
		this.listener = listener;
		url = appendParams(url,parameters);
		try {
			SimpleJSONRequest req = new SimpleJSONRequest(new URL(url),dataJson,verb,customHeaders);
			AsyncCommunication comm;
			// Any body type other than the two known constants falls back to JSON; a null bodyType
			// throws NullPointerException from the switch on a string.
			switch(bodyType)
			{
			case JSON_CONTENT:
				comm = new AsyncJSONCommunication();
				break;
			case X_WWW_FORM_URLENCODED_CONTENT:
				comm = new AsyncSimpleTypeCommunication();
				break;
			default:
				comm = new AsyncJSONCommunication();
				break;
			}
			
			// Each call gets a helper of its own, whose onSuccess and onFail forward to the listener
			// of that call.
			ServerHelper call = new ServerHelper();
			call.listener = listener;
			comm.registerObserver(call);
			comm.execute(req);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			listener.onError(e.getMessage(), 0);
		}
	}
	
	protected String appendParams(String url, Map<String,String> parameters)
	{
		if(parameters!=null)
		{
			url = url.concat("?");
			for(Map.Entry<String, String> e : parameters.entrySet())
				url = url.concat(URLEncoder.encode(e.getKey())+"="+URLEncoder.encode(e.getValue())+"&");
			// Drops the trailing '&', or the lone '?' when the map is empty.
			url = url.substring(0,url.length()-1);
		}
		return url;
	}
	
	@Override
	public void onSuccess(String jsonResult)
	{
		// Throws NullPointerException if a null listener was passed to sendRequest.
		listener.onResult(jsonResult);
	}
	
	@Override
	public void onFail(String jsonError, int errorCode)
	{
		listener.onError(jsonError, errorCode);
	}	
}
