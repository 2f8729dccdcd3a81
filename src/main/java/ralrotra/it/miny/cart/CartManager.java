/*
 * Declares the cart operations the app calls. Each change to products or checkout choices takes a
 * CartOperationListener that receives the outcome. The getters, size, toOrder and clear return
 * their result or act directly. MiNyCartManager implements it by storing the cart locally and
 * syncing it with the server after each change.
 */
package ralrotra.it.miny.cart;

import ralrotra.it.miny.pojos.CartLocal;
import ralrotra.it.miny.pojos.CartLocalProduct;
import ralrotra.it.miny.pojos.Order;
import ralrotra.it.miny.pojos.Product;

public interface CartManager {

    void add(Product product, int quantity, CartOperationListener listener);
    void remove(CartLocalProduct product, CartOperationListener listener);
    void updateProductQuantity(CartLocalProduct product, int quantity, CartOperationListener listener);
    void setGift(boolean isGift, CartOperationListener listener);
    void setDiscountCoupon(String code, CartOperationListener listener);
    void removeDiscountCoupon(CartOperationListener listener);
    void setSelectedAddresses(String billingAddressId, String deliveryAddressId, CartOperationListener listener);
    String getBillingAddresses();
    String getDeliveryAddresses();
    void setCarrier(String carrierId, CartOperationListener listener);
    void setPaymentOption(String paymentOptionId, CartOperationListener listener);
    void setComment(String comment, CartOperationListener listener);
    void setPointsToSpend(String pointsToSpendId, CartOperationListener listener);
    void clear();
    void remoteSynch(CartOperationListener listener);
    int size();
    Order toOrder();
    CartLocal getLocalCart();

}
