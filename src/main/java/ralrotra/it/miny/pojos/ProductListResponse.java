/*
 * Maps the payload {"products": [...]} of the product list calls into a list of Product.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The data of the product list calls: {"products": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductListResponse {

    /**
     * Stays null, not empty, when the key is missing, so readers must check for null.
     */
    private List<Product> products;

    public ProductListResponse() {
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
