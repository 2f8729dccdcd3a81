/*
 * Carries the contact form to the server, built with the three-argument constructor and turned
 * into JSON by the getters.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the contact form request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactRequest {

    private String email;
    private String message;
    private String name;

    /**
     * Lets Jackson build the object when it reads JSON back.
     */
    public ContactRequest() {
    }

    /**
     * The arguments are three Strings in the order email, message, name, so swapping two of them
     * still compiles and sends the wrong fields.
     */
    public ContactRequest(String email, String message, String name) {
        this.email = email;
        this.message = message;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
