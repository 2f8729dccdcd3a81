/*
 * Holds one delivery option of the checkout, filled by Jackson through the no-argument constructor
 * and the setters, with unknown JSON keys skipped. Its fields are read and written only through
 * plain accessors, with no checks.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A delivery option of the checkout; a price of 0 means free shipping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Carrier {

    private String id;
    private String name;
    private String delay;
    /**
     * A float that stays 0 when the JSON has no price key, and 0 is what marks free shipping.
     */
    private float price;
    /**
     * Named like the JSON key, so getDefault_image and setDefault_image map to "default_image"
     * with no annotation.
     */
    private String default_image;

    public Carrier() {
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

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }
}
