/*
 * Receives AsyncGetModifiedDate's result: milliseconds, 0 if absent, or -1 on failure.
 */
package ralrotra.common.net;

public interface AsyncGetModifiedDateObserver {
	public void onGotModifiedDate(long modifiedDate);
}
