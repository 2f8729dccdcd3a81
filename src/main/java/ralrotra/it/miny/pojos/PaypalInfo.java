/*
 * Reports the outcome of a PayPal payment for one order, built with the three-argument constructor
 * and sent as JSON.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the PayPal result report; paypal_id is null when the payment failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaypalInfo {

    private String id_order;
    private String paypal_id;
    /**
     * True when the payment failed, and in that case paypal_id is null.
     */
    private boolean error;

    public PaypalInfo() {
    }

    /**
     * Takes the order id first and the PayPal id second; both are Strings, so their order is not
     * checked when the code compiles.
     */
    public PaypalInfo(String id_order, String paypal_id, boolean error) {
        this.id_order = id_order;
        this.paypal_id = paypal_id;
        this.error = error;
    }

    public String getId_order() {
        return id_order;
    }

    public void setId_order(String id_order) {
        this.id_order = id_order;
    }

    public String getPaypal_id() {
        return paypal_id;
    }

    public void setPaypal_id(String paypal_id) {
        this.paypal_id = paypal_id;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
