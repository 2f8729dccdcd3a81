/*
 * Sends the id of the product to add to the wish list as the single JSON key id_product.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the add-to-wish-list request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavouriteRequest {

    /**
     * Named like the JSON key so the accessors map to it directly.
     */
    private String id_product;

    public FavouriteRequest() {
    }

    public FavouriteRequest(String id_product) {
        this.id_product = id_product;
    }

    public String getId_product() {
        return id_product;
    }

    public void setId_product(String id_product) {
        this.id_product = id_product;
    }
}
