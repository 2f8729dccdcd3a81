package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An option of the optional profile form (gender, jobs, favourite products).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NameId {

    /**
     * Both stay null when the server omits them.
     */
    private String id;
    private String name;

    public NameId() {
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
}
