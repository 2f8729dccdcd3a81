package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A country or a state of the address form.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {

    private String id;
    private String name;

    public Country() {
    }

    /**
     * The arguments go in the order id, name.
     */
    public Country(String id, String name) {
        this.id = id;
        this.name = name;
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

    /**
     * The spinners show the name.
     */
    @Override
    public String toString() {
        // Returns null when name was never set.
        return name;
    }
}
