/*
 * Holds a cart built on the device: checkout choices as strings, float totals and a list of
 * CartLocalProduct rows. toCartRemote turns it into a new CartRemote by copying the choices,
 * taking the customer id from its argument and converting each row through toRemote. Jackson skips
 * JSON properties this class does not declare, and Serializable lets the whole cart, rows
 * included, be written out as one object. toCartRemote copies none of the float totals.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartLocal implements Serializable {

    /**
     * Float totals kept only on this side. toCartRemote does not copy them, so a CartRemote built
     * from this cart starts with all totals at 0.
     */
    private float total_products;
    private float total_shipping_tax_incl;
    private float total_wrapping_tax_incl;
    /**
     * toCartRemote never reads this field. The remote customer id comes from its userId argument
     * instead.
     */
    private String id_costumer;
    private String discount_name;
    private String id_address_delivery;
    private String id_address_invoice;
    private String gift;
    private String id_payment;
    private String points_to_use;
    private String id_carrier;
    private String comment;

    public List<CartLocalProduct> getRows() {
        return rows;
    }

    public void setRows(List<CartLocalProduct> rows) {
        this.rows = rows;
    }

    /**
     * The constructor always sets this to an empty list, and toCartRemote loops over it. Passing
     * null to setRows would make that loop throw NullPointerException.
     */
    private List<CartLocalProduct> rows;

    public String getDiscount_name() {
        return discount_name;
    }

    public void setDiscount_name(String discount_name) {
        this.discount_name = discount_name;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getId_carrier() {
        return id_carrier;
    }

    public void setId_carrier(String id_carrier) {
        this.id_carrier = id_carrier;
    }

    public String getId_costumer() {
        return id_costumer;
    }

    public void setId_costumer(String id_costumer) {
        this.id_costumer = id_costumer;
    }

    public float getTotal_discounts_tax_incl() {
        return total_discounts_tax_incl;
    }

    public void setTotal_discounts_tax_incl(float total_discounts_tax_incl) {
        this.total_discounts_tax_incl = total_discounts_tax_incl;
    }

    public float getTotal_paid_tax_incl() {
        return total_paid_tax_incl;
    }

    public void setTotal_paid_tax_incl(float total_paid_tax_incl) {
        this.total_paid_tax_incl = total_paid_tax_incl;
    }

    public float getTotal_products() {
        return total_products;
    }

    public void setTotal_products(float total_products) {
        this.total_products = total_products;
    }

    public float getTotal_shipping_tax_incl() {
        return total_shipping_tax_incl;
    }

    public void setTotal_shipping_tax_incl(float total_shipping_tax_incl) {
        this.total_shipping_tax_incl = total_shipping_tax_incl;
    }

    public float getTotal_wrapping_tax_incl() {
        return total_wrapping_tax_incl;
    }

    public void setTotal_wrapping_tax_incl(float total_wrapping_tax_incl) {
        this.total_wrapping_tax_incl = total_wrapping_tax_incl;
    }

    private float total_discounts_tax_incl;
    private float total_paid_tax_incl;

    public String getId_payment() {
        return id_payment;
    }

    public void setId_payment(String id_payment) {
        this.id_payment = id_payment;
    }

    public String getPoints_to_use() {
        return points_to_use;
    }

    public void setPoints_to_use(String points_to_use) {
        this.points_to_use = points_to_use;
    }

    public String getId_address_delivery() {
        return id_address_delivery;
    }

    public void setId_address_delivery(String id_address_delivery) {
        this.id_address_delivery = id_address_delivery;
    }

    public String getId_address_invoice() {
        return id_address_invoice;
    }

    public void setId_address_invoice(String id_address_invoice) {
        this.id_address_invoice = id_address_invoice;
    }

    /**
     * Starting with an empty list means a new cart converts to a CartRemote with zero rows, not a
     * failure.
     */
    public CartLocal() {
        this.setRows(new ArrayList<CartLocalProduct>());
    }

    /**
     * Builds a fresh CartRemote on each call, so changing the result leaves this cart alone.
     * String choices and the comment are copied as references. Rows are converted in list order,
     * so a cart with rows A, B yields remote rows A', B'. The userId argument, not id_costumer,
     * becomes id_customer.
     */
    public CartRemote toCartRemote(String userId) {
        CartRemote ris = new CartRemote();
        ris.setId_customer(userId);
        ris.setGift(gift);
        ris.setPoints_to_use(points_to_use);
        ris.setDiscount_name(discount_name);
        ris.setComment(comment);
        ris.setId_address_invoice(getId_address_invoice());
        ris.setId_address_delivery(getId_address_delivery());
        ris.setId_carrier(getId_carrier());
        ris.setId_payment(getId_payment());
        ris.setPoints_to_use(getPoints_to_use());
        // Appends to the list CartRemote creates for itself at construction, so no setRows call is
        // needed. Each toRemote result lands in the same position as its local row.
        for (CartLocalProduct cartLocalProd : rows) {
            ris.getRows().add(cartLocalProd.toRemote());
        }
        return ris;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
