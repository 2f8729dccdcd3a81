package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A payment option of the checkout; fee above 0 is shown as an extra charge.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentOption {

    private String id;
    private String name;
    /**
     * A float, where 0 means no surcharge.
     */
    private float fee;
    private String default_image;
    private boolean is_paypal;

    public PaymentOption() {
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

    public float getFee() {
        return fee;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    /**
     * Jackson reads this getter as the key "_paypal", so a serialized option carries "_paypal",
     * not "is_paypal". Renaming either method changes which key is used.
     */
    public boolean is_paypal() {
        return is_paypal;
    }

    /**
     * Named so that the key "is_paypal" is read: the getter alone would map to "_paypal".
     */
    public void setIs_paypal(boolean is_paypal) {
        this.is_paypal = is_paypal;
    }
}
