package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A news item of the home carousel. Passed in a Bundle (news), so it is Serializable; its
 * action says what a tap opens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News implements Serializable {

    private String title;
    private String description;
    /**
     * image and images are separate keys, and either may be missing.
     */
    private String image;
    private List<String> images;
    private String link;
    /**
     * Null when the server sends no action, so check it before reading type.
     */
    private Action action;

    public News() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * type is "content" (opens the news detail), "product" or "category" (opens the one with id).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Action implements Serializable {

        /**
         * An unknown value is kept as is, not rejected.
         */
        private String type;
        private String id;

        public Action() {
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
