package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the tree; categories is null for a leaf. Passed in Bundles, so it is
 * Serializable. isStatic, isCustomerServices and customerServiceLink are set only on the fixed
 * drawer entries built in code; they have no setters, so the server cannot set them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable {

    private String id;
    private String name;
    private String default_image;
    private List<String> colors;
    /**
     * Stays null for a leaf and in the entries built by the two short constructors, so check it
     * before iterating.
     */
    private List<Category> categories;

    /**
     * Java serialization keeps these three flags, so they survive a Bundle round trip even though
     * JSON cannot set them.
     */
    private boolean isStatic;
    private boolean isCustomerServices;
    private String customerServiceLink;

    public Category() {
    }

    /**
     * A fixed drawer entry that opens the section whose id it carries when isStatic is true.
     */
    public Category(String id, String name, boolean isStatic) {
        this.id = id;
        this.name = name;
        this.isStatic = isStatic;
    }

    /**
     * The list is stored as passed, not copied, so later changes to it show up in this category.
     */
    public Category(List<Category> categories, String id, String name, String default_image, boolean isStatic, boolean isCustomerServices) {
        this.categories = categories;
        this.id = id;
        this.name = name;
        this.default_image = default_image;
        this.isStatic = isStatic;
        this.isCustomerServices = isCustomerServices;
    }

    /**
     * A customer-service leaf with no page of its own (the link stays null).
     */
    public static Category buildCustomerServiceSubCategory(String id, String name) {
        return buildCustomerServiceSubCategory(id, name, null);
    }

    /**
     * A customer-service leaf whose page is customerServiceLink.
     */
    public static Category buildCustomerServiceSubCategory(String id, String name, String customerServiceLink) {
        // No children, no image, and not static. Only the customer-service flag is set.
        Category category = new Category(null, id, name, null, false, true);
        // Assigned directly because the field has no setter.
        category.customerServiceLink = customerServiceLink;
        return category;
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

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Jackson names this boolean getter "static", so a serialized category carries the key
     * "static" rather than "isStatic".
     */
    public boolean isStatic() {
        return isStatic;
    }

    public boolean isCustomerServices() {
        return isCustomerServices;
    }

    public String getCustomerServiceLink() {
        return customerServiceLink;
    }
}
