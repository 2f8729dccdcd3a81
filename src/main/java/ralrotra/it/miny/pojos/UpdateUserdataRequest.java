/*
 * Carries the personal data update to the server, built with the four-argument constructor and
 * turned into JSON through the getters.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the personal data update; an empty password keeps the old one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserdataRequest {

    private String email;
    private String firstname;
    private String lastname;
    /**
     * Leave it empty to keep the current password, as the class comment says.
     */
    private String password;

    /**
     * Lets Jackson build the object when it reads JSON back.
     */
    public UpdateUserdataRequest() {
    }

    /**
     * Takes four Strings in the order email, firstname, lastname, password; passing them in
     * another order still compiles and fills the wrong keys.
     */
    public UpdateUserdataRequest(String email, String firstname, String lastname, String password) {
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.password = password;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
