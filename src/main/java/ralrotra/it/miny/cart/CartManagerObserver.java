/*
 * Callbacks MiNyCartManager fires at every registered observer after local saves and server syncs.
 */
package ralrotra.it.miny.cart;

public interface CartManagerObserver {
    void onLocalCartUpdated();
    void onLocalCartUpdateError();
    void onCartSynched(String json);
    void onCartSynchError(String error);
}
