/*
 * Holds one item of the home Instagram strip: the image to show and the link to open, mapped by
 * Jackson from JSON.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An item of the home Instagram strip; tapping it opens link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Instagram {

    private String id;
    private String default_image;
    /**
     * Opened when the item is tapped; null if the JSON has no link key.
     */
    private String link;

    public Instagram() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
