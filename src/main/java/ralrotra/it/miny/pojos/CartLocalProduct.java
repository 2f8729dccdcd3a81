package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A row of the local cart: the whole product plus its quantity. The subtotals are copied from
 * the last server-priced cart, for display only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CartLocalProduct extends Product implements Serializable {

    /**
     * Not checked here: a quantity of 0 or below is passed on as given.
     */
    private int quantity;
    private float subTotal;
    private float subTotalAfterDiscount;
    private float subTotalReduction;

    public CartLocalProduct() {
    }

    /**
     * The subtotals stay 0 until they are set from a priced cart.
     */
    public CartLocalProduct(Product product, int quantity) {
        super(product);
        this.quantity = quantity;
    }

    /**
     * The row as the server cart takes it: the product id and the quantity.
     */
    public CartRemoteProduct toRemote() {
        // Only the id and the quantity are carried over. Name, price and totals are left for the
        // server cart to fill.
        CartRemoteProduct ris = new CartRemoteProduct();
        ris.setId_product(getId());
        ris.setQuantity(quantity);
        return ris;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
    }

    public float getSubTotalAfterDiscount() {
        return subTotalAfterDiscount;
    }

    public void setSubTotalAfterDiscount(float subTotalAfterDiscount) {
        this.subTotalAfterDiscount = subTotalAfterDiscount;
    }

    public float getSubTotalReduction() {
        return subTotalReduction;
    }

    public void setSubTotalReduction(float subTotalReduction) {
        this.subTotalReduction = subTotalReduction;
    }
}
