/*
 * Carries one priced row of the server cart or of an order, filled by Jackson through the
 * no-argument constructor and snake_case setters, so each property name equals its JSON key. Rows
 * built by CartLocalProduct.toRemote set only id_product and quantity, which leaves every price
 * field at 0 until the server answers. It is Serializable so it can travel with the objects that
 * hold it.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A row of the server-priced cart and of an order. id_product is compared with the local
 * product id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CartRemoteProduct implements Serializable {

    /**
     * Compared with the local product id, which toRemote copies here as a String, so both sides
     * must use the same text form.
     */
    private String id_product;
    private int quantity;
    private String product_name;
    private String default_image;
    private float price;
    /**
     * Like the other price fields, a float that stays 0 when its key is absent from the JSON.
     */
    private float total_price;
    private float total_unit_price_tax_incl;
    /**
     * Also 0 when the server sends no reduction key.
     */
    private float reduction;

    public CartRemoteProduct() {
    }

    public String getId_product() {
        return id_product;
    }

    public void setId_product(String id_product) {
        this.id_product = id_product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getTotal_price() {
        return total_price;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public float getTotal_unit_price_tax_incl() {
        return total_unit_price_tax_incl;
    }

    public void setTotal_unit_price_tax_incl(float total_unit_price_tax_incl) {
        this.total_unit_price_tax_incl = total_unit_price_tax_incl;
    }

    public float getReduction() {
        return reduction;
    }

    public void setReduction(float reduction) {
        this.reduction = reduction;
    }
}
