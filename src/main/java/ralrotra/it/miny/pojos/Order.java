/*
 * Extends the remote cart with what an order adds once it is placed: its identity, state, carrier,
 * payment, gift message and the two addresses. The detail screen gets the order as a JSON string
 * and maps it back, so each field has a getter for writing and a setter for reading. Keys the
 * class does not know are skipped on the way back.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An order: the cart as sent to the server, plus what the server adds once it is placed. It is
 * handed to the order detail as a JSON string, so every key has both accessors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order extends CartRemote {

    /**
     * The order id, separate from the cart data inherited from CartRemote.
     */
    private String id;
    private String reference;
    /**
     * Kept as the raw string the server sends, not parsed into a date.
     */
    private String date_add;
    private String state_name;
    private String carrier_name;
    private String payment;
    private String gift_message;
    /**
     * Nested objects that Jackson maps into Address; each stays null when its key is missing.
     */
    private Address address_delivery;
    private Address address_invoice;

    /**
     * Needed so Jackson can build the object and then call the setters.
     */
    public Order() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDate_add() {
        return date_add;
    }

    public void setDate_add(String date_add) {
        this.date_add = date_add;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public void setCarrier_name(String carrier_name) {
        this.carrier_name = carrier_name;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getGift_message() {
        return gift_message;
    }

    public void setGift_message(String gift_message) {
        this.gift_message = gift_message;
    }

    public Address getAddress_delivery() {
        return address_delivery;
    }

    public void setAddress_delivery(Address address_delivery) {
        this.address_delivery = address_delivery;
    }

    public Address getAddress_invoice() {
        return address_invoice;
    }

    public void setAddress_invoice(Address address_invoice) {
        this.address_invoice = address_invoice;
    }
}
