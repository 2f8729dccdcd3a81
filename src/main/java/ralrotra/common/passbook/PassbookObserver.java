/*
 * Callbacks from PassBook: card built, failure with short reason, or user cancel.
 */
package ralrotra.common.passbook;

public interface PassbookObserver {
    public void onPassbookCreated();

    public void onPassbookError(String error);

    public void onPassbookUserCancel();
}
