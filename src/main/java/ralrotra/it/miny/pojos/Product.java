/*
 * Holds one product as read from JSON: an id and name, float price, reduction and tax-inclusive
 * unit price, a reduction type, a reference, descriptive texts, an image list, a link and two
 * flags. Jackson fills it through the no-argument constructor and setters, ignoring unknown
 * properties. The copy constructor duplicates most fields into a new instance. Apart from that
 * constructor, no method derives one field from another.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {
    // basic info
    private String id;
    /**
     * Pricing values are stored as given. No shown code computes the price after reduction, so
     * price, reduction, reduction_type and unit_price_tax_incl can disagree.
     */
    private float price;
    private float reduction;
    private String reduction_type;
    private float unit_price_tax_incl;
    private String name;
    private String default_image;

    private String reference;
    // extra info for the view
    private String condition;
    private String description;
    private String description_short;
    private ArrayList<String> images;
    private String link;
    /**
     * Both flags default to false when JSON omits them. The copy constructor copies on_sale but
     * not in_wishlist.
     */
    private boolean in_wishlist;
    private boolean on_sale;





    /**
     * These three texts are never copied by the copy constructor, so a copy starts with them null.
     */
    private String shipping_text;
    private String vat_text;
    private String free_shipping_text;


    public Product() {
    }

    /**
     * Copies each field except in_wishlist, shipping_text, vat_text and free_shipping_text, which
     * keep their defaults, false and null. A copy of a wishlisted product therefore reports
     * isIn_wishlist as false.
     */
    public Product(Product other) {
        this.id = other.id;
        this.price = other.price;
        this.reduction = other.reduction;
        this.unit_price_tax_incl = other.unit_price_tax_incl;
        this.name = other.name;
        this.default_image = other.default_image;
        this.reduction_type = other.reduction_type;
        this.reference = other.reference;
        this.on_sale = other.on_sale;
        this.condition = other.condition;
        this.description = other.description;
        this.description_short = other.description_short;
        // Assigns the same list reference, so both products share one image list. Adding an image
        // through either product shows up in the other.
        this.images = other.images;
        this.link = other.link;
    }

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getReduction() {
        return reduction;
    }

    public void setReduction(float reduction) {
        this.reduction = reduction;
    }

    public String getReduction_type() {
        return reduction_type;
    }

    public void setReduction_type(String reduction_type) {
        this.reduction_type = reduction_type;
    }

    public float getUnit_price_tax_incl() {
        return unit_price_tax_incl;
    }

    public void setUnit_price_tax_incl(float unit_price_tax_incl) {
        this.unit_price_tax_incl = unit_price_tax_incl;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription_short() {
        return description_short;
    }

    public void setDescription_short(String description_short) {
        this.description_short = description_short;
    }

    /**
     * Returns the stored list itself, which may be shared with copies made through the copy
     * constructor.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean isIn_wishlist() {
        return in_wishlist;
    }

    public void setIn_wishlist(boolean in_wishlist) {
        this.in_wishlist = in_wishlist;
    }

    public boolean isOn_sale() {
        return on_sale;
    }

    public void setOn_sale(boolean on_sale) {
        this.on_sale = on_sale;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShipping_text() {
        return shipping_text;
    }

    public void setShipping_text(String shipping_text) {
        this.shipping_text = shipping_text;
    }

    public String getVat_text() {
        return vat_text;
    }

    public void setVat_text(String vat_text) {
        this.vat_text = vat_text;
    }

    public String getFree_shipping_text() {
        return free_shipping_text;
    }

    public void setFree_shipping_text(String free_shipping_text) {
        this.free_shipping_text = free_shipping_text;
    }
}
