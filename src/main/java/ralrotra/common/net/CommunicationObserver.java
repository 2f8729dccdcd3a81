/*
 * On success this gets the data text; on failure it gets an error message and an integer code.
 */
package ralrotra.common.net;

public interface CommunicationObserver {
	
	public void onSuccess(String data);
	
	public void onFail(String error, int code);

}
