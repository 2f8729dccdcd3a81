/*
 * Deprecated success and failure callbacks, each given a SimpleJSONRequest.
 */
package ralrotra.common.net;

@Deprecated
public interface AsyncTrackRequestObserver {
	public void onSuccess(SimpleJSONRequest result);
	public void onFail(SimpleJSONRequest result);
}
