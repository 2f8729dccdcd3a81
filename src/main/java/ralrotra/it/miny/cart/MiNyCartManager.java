/*
 * Keeps the shopping cart as a JSON string under the key "cart" in the private "miny_cart"
 * preferences and mirrors it to the server. Each operation reads the cart anew through
 * getLocalCart, changes that object, then hands it to save. save writes the cart back, posts it to
 * the "cart" endpoint through remoteSynch and tells observers the local copy changed. The decoded
 * server reply is kept in cartRemote, and toOrder joins it with the local cart, so an order can
 * only be built after a sync has succeeded since the last clear. Outcomes reach the per-call
 * listener and every registered observer.
 */
package ralrotra.it.miny.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Vector;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.NotFoundException;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.CartLocal;
import ralrotra.it.miny.pojos.CartLocalProduct;
import ralrotra.it.miny.pojos.CartRemote;
import ralrotra.it.miny.pojos.Order;
import ralrotra.it.miny.pojos.Product;

public class MiNyCartManager implements CartManager {

    private static final String TAG = "MiNyCartManager";

    private Context context;
    private SharedPreferences sp;
    /**
     * Observers registered through addObserver; every save, clear and sync result is broadcast to
     * each of them in turn.
     */
    private Vector<CartManagerObserver> observers;
    /**
     * Last server reply that decoded successfully; it is set only in remoteSynch's onResult and
     * reset to null by clear, and toOrder reads gift, discount, carrier and rows from it.
     */
    private CartRemote cartRemote;

    /**
     * Upper bound on one product's quantity; add checks both the requested amount and its sum with
     * what is already in the cart against it.
     */
    private static final int PRODUCT_QUANTITY_LIMIT = 999;

    public MiNyCartManager(Context c) {
        this.context = c;
        this.sp =  context.getSharedPreferences("miny_cart", Context.MODE_PRIVATE);
        this.observers = new Vector<>();

    }

    /**
     * Trims the stored cart to the given checkout step and writes it with saveLocalCart directly,
     * so unlike save it neither posts to the server nor notifies observers or a listener.
     */
    public void setStep(int step) {
        CartLocal cartLocal = getLocalCart();
        cartLocal = asStep(cartLocal, step);

        saveLocalCart(cartLocal);
    }

    /**
     * Sets the gift flag to "1" or "0" on the passed cart and returns that same object; nothing is
     * saved here.
     */
    public CartLocal updateGift(CartLocal cartLocal, boolean value) {

        cartLocal.setGift(convertToGiftValue(value));

        return cartLocal;
    }

    /**
     * The cases fall through. Step 0 clears points, discount, payment, carrier and both addresses;
     * step 1 clears points, discount, payment and carrier; step 2 clears points, discount and
     * payment; step 3 or any other value leaves the cart as it is.
     */
    public CartLocal asStep(CartLocal cartLocal, int step) {
        switch(step) {
            case 0:
                cartLocal.setPoints_to_use(null);
                cartLocal.setDiscount_name(null);
                cartLocal.setId_payment(null);
                cartLocal.setId_carrier(null);
                cartLocal.setId_address_invoice(null);
                cartLocal.setId_address_delivery(null);
                break;
            case 1:

                cartLocal.setPoints_to_use(null);
                cartLocal.setDiscount_name(null);
                cartLocal.setId_payment(null);
                cartLocal.setId_carrier(null);

            case 2:

                cartLocal.setPoints_to_use(null);
                cartLocal.setDiscount_name(null);
                cartLocal.setId_payment(null);

            case 3:

            default:
                break;

        }

        return cartLocal;

    }

    /**
     * These static helpers only show a toast with a fixed string resource and touch no cart state.
     */
    public static void addSuccessMessage(Context c){
        UToast.show(c,  R.string.cart_product_added);
    }

    public static void addErrorMessage(Context c){
        UToast.show(c,  R.string.cant_add_to_cart);
    }

    public static void removeErrorMessage(Context c){
        UToast.show(c,  R.string.cant_remove_from_cart);
    }

    public static void cantUpdateQuantityErrorMessage(Context c){
        UToast.show(c,  R.string.cant_update_quantity);
    }

    public static void genericUpdateError(Context c){
        UToast.show(c,  R.string.generic_update_error);
    }

    public static void quantityUpdateSuccess(Context c){
        UToast.show(c,  R.string.quantity_updated);
    }


    /* cart ops */

    public void add(Product product, int quantity, CartOperationListener listener)  {

        // A quantity above 999 is rejected before any lookup. Otherwise an existing row with the
        // same product id is increased and a missing one is appended, so adding never creates a
        // second row for an id.
        CartLocal cartLocal = getLocalCart();
        if (quantity > PRODUCT_QUANTITY_LIMIT)
            listener.onOperationError(CartManagerErrors.MAX_QUANTITY_REACHED);
        else {
            CartLocalProduct newProduct = null;
            try {
                newProduct = getCartProductById(cartLocal, product.getId());
                // The limit applies to the total: with 990 already in the cart, adding 10 gives
                // 1000 and is rejected, leaving the row at 990 and nothing saved.
                if (newProduct.getQuantity() + quantity > PRODUCT_QUANTITY_LIMIT)
                    listener.onOperationError(CartManagerErrors.MAX_QUANTITY_REACHED);
                else {
                    newProduct.setQuantity(newProduct.getQuantity() + quantity);
                    save(cartLocal, listener);
                }
            } catch (NotFoundException nfe) {
                // No row has this id yet, so one is built from the product and appended.
                newProduct = new CartLocalProduct(product, quantity);
                cartLocal.getRows().add(newProduct);
                save(cartLocal, listener);
            }
        }

    }

    public void remove(CartLocalProduct product, CartOperationListener listener)  {
        CartLocal cartLocal = getLocalCart();


        // The row is matched by id, so the passed object need not be the stored instance; an
        // absent id gives PRODUCT_NOT_FOUND and nothing is saved.
        try {
            CartLocalProduct f = getCartProductById(cartLocal, product.getId());
            if (!cartLocal.getRows().remove(f))
                listener.onOperationError(CartManagerErrors.DELETE_ERROR);

            save(cartLocal, listener);


        } catch (NotFoundException nfex) {
            listener.onOperationError(CartManagerErrors.PRODUCT_NOT_FOUND);
        }

    }

    /**
     * Sets the row to the given quantity rather than adding to it. The lookup runs first, so an
     * absent product reports PRODUCT_NOT_FOUND even when the quantity is also over the limit.
     */
    public void updateProductQuantity(CartLocalProduct product, int quantity, CartOperationListener listener)  {
        CartLocal cartLocal = this.getLocalCart();
        try {
            CartLocalProduct f = getCartProductById(cartLocal, product.getId());
            if (quantity > PRODUCT_QUANTITY_LIMIT)
               listener.onOperationError(CartManagerErrors.MAX_QUANTITY_REACHED);
            else {
                f.setQuantity(quantity);
                save(cartLocal, listener);
            }
        } catch (NotFoundException nfex) {
            listener.onOperationError(CartManagerErrors.PRODUCT_NOT_FOUND);
        }
    }

    public void setGift(boolean isGift, CartOperationListener listener)  {
        CartLocal cartLocal = getLocalCart();

        cartLocal = updateGift(cartLocal, isGift);

        save(cartLocal, listener);
    }

    @NonNull
    private String convertToGiftValue(boolean isGift) {
        return isGift ? "1" : "0";
    }

    @Override
    public void setDiscountCoupon(String code, CartOperationListener listener) {
        CartLocal local = getLocalCart();
        local.setDiscount_name(code);
        save(local, listener);
    }


    @Override
    public void removeDiscountCoupon(CartOperationListener listener) {
        CartLocal local = getLocalCart();
        local.setDiscount_name(null);
        save(local, listener);
    }

    public void setSelectedAddresses(String billingAddressId, String deliveryAddressId, CartOperationListener listener)  {
        CartLocal cart = getLocalCart();
        cart.setId_address_delivery(deliveryAddressId);
        cart.setId_address_invoice(billingAddressId);
        save(cart, listener);
    }

    /**
     * Returns the stored invoice address id, which is null after asStep with step 0 has been
     * saved.
     */
    public String getBillingAddresses() {
        CartLocal cart = getLocalCart();
       return cart.getId_address_invoice();
    }

    public String getDeliveryAddresses() {
        CartLocal cart = getLocalCart();
        return cart.getId_address_delivery();
    }

    public void setCarrier(String carrierId, CartOperationListener listener)  {
        CartLocal cart = getLocalCart();
        cart.setId_carrier(carrierId);
        save(cart, listener);
    }

    public void setPaymentOption(String paymentOptionId, CartOperationListener listener)  {
        CartLocal cart = getLocalCart();
        cart.setId_payment(paymentOptionId);

        save(cart, listener);

    }

    public void setComment(String comment, CartOperationListener listener)  {
        CartLocal cart = getLocalCart();
        cart.setComment(comment);
        save(cart, listener);
    }

    public void setPointsToSpend(String pointsToSpendId, CartOperationListener listener)  {
        CartLocal cart = getLocalCart();
        cart.setPoints_to_use(pointsToSpendId);

        save(cart, listener);
    }

    /**
     * Drops the stored cart so the next getLocalCart builds an empty one, notifies observers, then
     * forgets cartRemote, so toOrder needs a fresh successful remoteSynch afterwards.
     */
    public void clear(){
        // apply updates the in-memory preferences at once, so the traceCartInfo call just after it
        // already finds no cart.
        sp.edit().remove("cart").apply();
        traceCartInfo();
        for (CartManagerObserver o : observers)
            o.onLocalCartUpdated();
        cartRemote = null;
    }

    /**
     * The listener may be null here, unlike in save's error branch; every outcome goes to the
     * listener, if any, and to all observers.
     */
    public void remoteSynch(final CartOperationListener listener)  {


        // Without a logged-in user nothing is sent, and both the listener and the observers
        // receive NOT_LOGGED.
        if (App.getData().getUser() == null) {
            if (listener != null) {
                listener.onOperationError(CartManagerErrors.NOT_LOGGED);
            }
            for (CartManagerObserver observer : observers)
                observer.onCartSynchError(CartManagerErrors.NOT_LOGGED);
        } else {

            String json = null;
            CartLocal cartLocal = getLocalCart();
            // The copy sent to the server is built from the local cart tagged with the user's id.
            CartRemote cartToSend = cartLocal.toCartRemote(App.getData().getUser().getId());

            try {
                json = JSON.encode(cartToSend);
                MiNyServer.post(context, "cart", json, new JSONServerListener() {
                    @Override
                    public void onResult(String jsonResult) {
                        ULog.d(TAG, jsonResult);

                        // The reply is parsed before the listener and observers receive it. If
                        // parsing fails, cartRemote keeps its previous value and they get BAD_JSON.
                        try {
                            cartRemote = JSON.decode(jsonResult, CartRemote.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onOperationError(CartManagerErrors.BAD_JSON);
                            for (CartManagerObserver o : observers) o.onCartSynchError(CartManagerErrors.BAD_JSON);
                            return;
                        }

                        // The listener gets the raw server reply in onOperationSuccess, not the
                        // stored local cart.
                        if (listener != null)
                            listener.onOperationSuccess(jsonResult);

                        for (CartManagerObserver o : observers) o.onCartSynched(jsonResult);

                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {
                        // errorMsg is passed on even when it is null, so receivers may get a null
                        // error text.
                        if (errorMsg != null)
                            ULog.e(TAG, errorMsg);

                        if (listener != null)
                        listener.onOperationError(errorMsg);

                        for (CartManagerObserver o : observers)
                            o.onCartSynchError(errorMsg);
                      }
                });
            } catch (Exception e) {
                // Reached when encoding or the post call throws; both cases are reported as
                // BAD_JSON.
                if (listener != null) {
                    listener.onOperationError(CartManagerErrors.BAD_JSON);
                }
                for (CartManagerObserver observer : observers)
                    observer.onCartSynchError(CartManagerErrors.BAD_JSON);
            }
        }
    }

    /**
     * Counts units, not rows: two rows with quantities 3 and 1 give 4.
     */
    public int size(){
        CartLocal localCart = getLocalCart();
        int size = 0;
        for (CartLocalProduct prod : localCart.getRows())
            size+=prod.getQuantity();

        return size;
    }

    /**
     * Needs a logged-in user and a non-null cartRemote. Gift, discount, carrier and rows come from
     * the last server reply; addresses, comment, payment and points come from the local cart; the
     * gift message is always empty.
     */
    public Order toOrder(){

        CartLocal cartLocal = getLocalCart();

        Order order = new Order();
        order.setId_customer(App.getData().getUser().getId());

        order.setGift(cartRemote.getGift());
        order.setDiscount_name(cartRemote.getDiscount_name());

        order.setId_address_delivery(cartLocal.getId_address_delivery());
        order.setId_address_invoice(cartLocal.getId_address_invoice());

        order.setComment(cartLocal.getComment());
        order.setId_carrier(cartRemote.getId_carrier());
        order.setGift_message("");
        order.setId_payment(cartLocal.getId_payment());
        order.setRows(cartRemote.getRows());
        order.setPoints_to_use(cartLocal.getPoints_to_use());
        return order;
    }

      /**
       * Decodes the cart from preferences on every call; a missing key, a null value or an
       * IOException while decoding all yield a new empty CartLocal. Changes to the returned object
       * persist only through saveLocalCart.
       */
      public CartLocal getLocalCart() {

          CartLocal cartLocal;
          if (sp.contains("cart")) {
            String cartJSON = sp.getString("cart", null);
            if (cartJSON != null) {
                try {
                    cartLocal = JSON.decode(cartJSON, CartLocal.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    cartLocal = new CartLocal();
                }
            } else cartLocal = new CartLocal();
        } else {
            cartLocal = new CartLocal();
        }

        return cartLocal;
    }

    /**
     * Writes first and syncs only if the write succeeded. On success the listener's result comes
     * from remoteSynch, while observers hear onLocalCartUpdated once remoteSynch returns. On
     * failure the listener is called directly, so it must not be null. Both paths end by logging
     * the stored cart.
     */
    public void save(CartLocal cartLocal, CartOperationListener listener) {
        if (saveLocalCart(cartLocal) >= 0) {
            remoteSynch(listener);
            for (CartManagerObserver o : observers) {
                ULog.v(TAG, "on local cart updated observer:" + o.getClass().getSimpleName());
                o.onLocalCartUpdated();
            }
        } else  {
            listener.onOperationError(CartManagerErrors.LOCAL_SAVE_ERROR);
            for (CartManagerObserver o : observers)  {
                o.onLocalCartUpdateError();
                ULog.v(TAG, "on local cart updated ERROR observer:" + o.getClass().getSimpleName());
            }
        }
        traceCartInfo();
    }
    /**
     * Returns 0 after the write, or -1 when encoding throws IOException. commit writes
     * synchronously, so the cart is stored before save starts the sync.
     */
    private int saveLocalCart(CartLocal cartLocal) {
        int updated = 0;
        // Opens the same "miny_cart" preferences as the sp field.
        SharedPreferences sp = context.getSharedPreferences("miny_cart", Context.MODE_PRIVATE);
        try {
            sp.edit().putString("cart", JSON.encode(cartLocal)).commit();
        } catch (IOException e) {
            e.printStackTrace();
            updated = -1;
        }
        return updated;
    }

     /* observers */

    public void addObserver(CartManagerObserver o) {
        observers.add(o);
    }

    public void removeObserver(CartManagerObserver o) {
        observers.remove(o);
    }

    /**
     * getCartProductById throws instead of returning null, so the result is true exactly when a
     * row has this id.
     */
    public boolean isProductInCart(String productId) {
        boolean isInCart = false;
        try {
            CartLocalProduct localProduct = getCartProductById(getLocalCart(), productId);
            isInCart = localProduct != null ;
            } catch (NotFoundException ignored) {
        }
        return isInCart;
    }

    /**
     * Linear scan returning the first row whose id equals the given one; it throws
     * NotFoundException when none matches, and callers use that as their "absent" branch.
     */
    private CartLocalProduct getCartProductById(CartLocal cartLocal, String id) throws NotFoundException {
        for (CartLocalProduct product : cartLocal.getRows()) {
            String productId = product.getId();
            if (productId.equals(id))  {
                return product;
            }
        }
        throw new NotFoundException("not_found");
    }

    /**
     * Re-reads the stored cart, so the log shows what was actually persisted, one "name xquantity"
     * line per row.
     */
    private void traceCartInfo() {

        CartLocal cartLocal = getLocalCart();
        ULog.d(TAG, "--------------------");
        if (cartLocal.getRows() == null || cartLocal.getRows().size() == 0)
            ULog.d(TAG, "the cart is empty");
        else {
            for (CartLocalProduct prod : cartLocal.getRows())
                ULog.d(TAG, prod.getName() + " x" + prod.getQuantity());
        }

    }
}
