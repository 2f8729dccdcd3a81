package ralrotra.common.net;

/**
 * JSON network events observer.
 *
 */
public abstract class JSONServerListener {
	/**
	 * This method is called whenever the network call succeeded.
	 * @param result returned from the server in response to the call.
	 */
	public abstract void onResult(String result);
	/**
	 * This method is called whenever the network call failed or
	 * something went wrong server side.
	 * @param errorMsg error string returned from the server.
	 */
	public void onError(String errorMsg)
	{
		// Error code 0 is passed when no code is known; subclasses only need to implement the
		// two-argument version.
		onError(errorMsg, 0);
	}
	/**
	 * This method is called whenever the network call failed or
	 * something went wrong server side.
	 * @param errorMsg error string returned from the server.
	 * @param errorCode error code of the failed call.
	 */
	public abstract void onError(String errorMsg, int errorCode);
}
