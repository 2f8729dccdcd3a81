/*
 * Holds one loyalty-points option of the checkout as Jackson maps it from JSON, through the
 * no-argument constructor and the setters.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A loyalty-points option of the checkout: spending points gives discount.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckoutPointOption {

    private String id;
    /**
     * A whole count of points, read into an int.
     */
    private int points;
    /**
     * The discount gained for those points; it stays 0 if the key is missing.
     */
    private float discount;

    public CheckoutPointOption() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }
}
