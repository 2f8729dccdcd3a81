package ralrotra.common.net;

import java.util.Map;

/**
 * Server helper specific for JSON communications (WebServices, REST, ...).
 * It creates an asynchronous call (so it can be used also on UI main thread)
 * and allows observers to get notified when the call has ended (either with
 * fail or success).
 */
public class JSONServerHelper extends ServerHelper{

	/**
	 * This call is asynchronous.
	 * 
	 * @param url where to send the request.
	 * @param dataJson data being sent.
	 * @param verb HTTP verb to use.
	 * @param listener observer interested in listening for the call result.
	 */
	public void sendRequest(String url, String dataJson, String verb, JSONServerListener listener)
	{
		// Always sends the body as application/json, so ServerHelper picks the JSON communication
		// path for it.
		super.sendRequest(url, dataJson, JSON_CONTENT, verb, listener);
	}
	
	/**
	 * This call is asynchronous.
	 * 
	 * @param url where to send the request.
	 * @param dataJson data being sent.
	 * @param verb HTTP verb to use.
	 * @param customHeaders custom HTTP headers to append to the request.
	 * @param listener observer interested in listening for the call result.
	 */
	public void sendRequest(String url, String dataJson, String verb, Map<String,String> customHeaders, JSONServerListener listener)
	{
		// Same JSON body type as the overload above, plus the caller's headers; no query
		// parameters are appended to the URL.
		super.sendRequest(url, dataJson, JSON_CONTENT, verb, customHeaders, listener);
	}
	
	/**
	 * This call is asynchronous.
	 * 
	 * @param url where to send the request.
	 * @param dataJson data being sent.
	 * @param verb HTTP verb to use.
	 * @param customHeaders custom HTTP headers to append to the request.
	 * @param parameters HTTP GET parameters.
	 * @param listener observer interested in listening for the call result.
	 */
	public void sendRequest(String url, String dataJson, String verb, Map<String,String> customHeaders, Map<String,String> parameters, JSONServerListener listener)
	{
		// Parameters are appended to the URL as an encoded query string by ServerHelper.appendParams,
		// even when the verb is not GET.
		super.sendRequest(url, dataJson, JSON_CONTENT, verb, customHeaders, parameters, listener);
	}

}
