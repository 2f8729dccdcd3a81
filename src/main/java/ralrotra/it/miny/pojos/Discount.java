/*
 * Holds one cart rule that the server reports on a cart, mapped by Jackson and Serializable so it
 * can travel with the cart that lists it.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A cart rule applied to the remote cart (CartRemote.order_discounts).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Discount implements Serializable {

    private String id;
    private String name;
    /**
     * The code the rule is known by, kept apart from its display name.
     */
    private String code;
    /**
     * The amount of the rule, a float that stays 0 when the key is missing.
     */
    private float value;

    public Discount() {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
