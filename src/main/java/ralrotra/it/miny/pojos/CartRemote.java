/*
 * Holds a cart as the remote side sees it: string ids and choices, float totals, integer point
 * counters, discount lists and product rows. CartLocal.toCartRemote fills the customer, address,
 * carrier, payment, gift, discount name, points_to_use and comment fields, then appends converted
 * rows. It sets none of the totals, points, order_discounts, custom_discounts or gift_products;
 * those change only through their setters, which Jackson also uses when reading JSON. Unknown JSON
 * properties are ignored.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartRemote implements Serializable{

    /**
     * Returns the array itself, so writing into it changes this cart. The field starts as an empty
     * array, not null, unless setCustom_discounts is given null.
     */
    public int[] getCustom_discounts() {
        return custom_discounts;
    }

    public void setCustom_discounts(int[] custom_discounts) {
        this.custom_discounts = custom_discounts;
    }

    private String id_carrier;
    private String discount_name;
    /**
     * Set to an empty list at construction so CartLocal.toCartRemote can append through getRows.
     * setRows swaps in a different list, after which a reference to the old list no longer
     * reflects this cart.
     */
    private List<CartRemoteProduct> rows = new ArrayList<CartRemoteProduct>();
    private String id_customer;
    private String id_address_invoice;
    private String id_address_delivery;
    private String id_payment;
    /**
     * All totals default to 0 until a setter sets them. No shown code adds them up, so
     * total_paid_tax_incl is not checked against the others.
     */
    private float total_products;
    private float total_shipping_tax_incl;
    private float total_wrapping_tax_incl;
    private float total_discounts_tax_incl;
    private float total_paid_tax_incl;
    private String points_to_use;
    /**
     * Unlike rows, this list and gift_products start as null, so callers must check for null
     * before iterating.
     */
    private List<Discount> order_discounts;
    /**
     * points and available_points are ints that default to 0, while points_to_use is kept as a
     * string.
     */
    private int points;
    private int[] custom_discounts = new int[]{};
    private int available_points;
    private List<CartRemoteProduct> gift_products;
    private String gift;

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

    public String getId_customer() {
        return id_customer;
    }

    public void setId_customer(String id_customer) {
        this.id_customer = id_customer;
    }

    /**
     * Returns the live list, not a copy. Adding to it changes this cart's rows directly.
     */
    public List<CartRemoteProduct> getRows() {
        return rows;
    }

    public void setRows(List<CartRemoteProduct> rows) {
        this.rows = rows;
    }

    public List<Discount> getOrder_discounts() {
        return order_discounts;
    }

    public void setOrder_discounts(List<Discount> order_discounts) {
        this.order_discounts = order_discounts;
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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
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

    public String getId_payment() {
        return id_payment;
    }

    public void setId_payment(String id_payment) {
        this.id_payment = id_payment;
    }

    public int getAvailable_points() {
        return available_points;
    }

    public void setAvailable_points(int available_points) {
        this.available_points = available_points;
    }

    public List<CartRemoteProduct> getGift_products() {
        return gift_products;
    }

    public void setGift_products(List<CartRemoteProduct> gift_products) {
        this.gift_products = gift_products;
    }

    /**
     * Copied from CartLocal by toCartRemote. It is null when the local cart had no comment.
     */
    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
