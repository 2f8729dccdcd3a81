/*
 * Holds the logged-in user, mapped by Jackson both from the server answer and from the copy kept
 * in the preferences. Unknown keys are skipped, so older or newer stored JSON still loads. The
 * nearit field starts as an object and not null, and fidelity stays null until the JSON carries
 * it.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in user, stored as JSON in the preferences. nearit starts as an empty
 * PojoNearIt because its describe() is called unchecked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private String id;
    private String email;
    private String firstname;
    private String lastname;
    private String nearit_profile_id;
    /**
     * Set when the object is built, so a user read from JSON with no nearit key still has a
     * non-null value to call describe() on.
     */
    private PojoNearIt nearit = new PojoNearIt();
    /**
     * Null when the JSON has no fidelity key.
     */
    private FidelityCardData fidelity;
    /**
     * Both flags stay false when their keys are missing.
     */
    private boolean otherinfo_completed;
    private boolean otherinfo_skip;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getNearit_profile_id() {
        return nearit_profile_id;
    }

    public void setNearit_profile_id(String nearit_profile_id) {
        this.nearit_profile_id = nearit_profile_id;
    }

    public PojoNearIt getNearit() {
        return nearit;
    }

    /**
     * Jackson calls this when the JSON has a nearit key, which replaces the default object, and a
     * null value there sets the field to null.
     */
    public void setNearit(PojoNearIt nearit) {
        this.nearit = nearit;
    }

    public FidelityCardData getFidelity() {
        return fidelity;
    }

    public void setFidelity(FidelityCardData fidelity) {
        this.fidelity = fidelity;
    }

    public boolean isOtherinfo_completed() {
        return otherinfo_completed;
    }

    public void setOtherinfo_completed(boolean otherinfo_completed) {
        this.otherinfo_completed = otherinfo_completed;
    }

    public boolean isOtherinfo_skip() {
        return otherinfo_skip;
    }

    public void setOtherinfo_skip(boolean otherinfo_skip) {
        this.otherinfo_skip = otherinfo_skip;
    }
}
