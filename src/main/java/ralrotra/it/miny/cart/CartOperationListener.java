/*
 * Per-call callback reporting one cart operation's success, with JSON text, or its error text.
 */
package ralrotra.it.miny.cart;

public abstract class CartOperationListener {
    public abstract void onOperationSuccess(String localCartJson);
    public abstract void onOperationError(String error);
}
