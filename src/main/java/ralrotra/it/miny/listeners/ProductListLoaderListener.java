/*
 * Callback contract for loading several products at once, receiving the Product list or an error
 * text.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Product;

public abstract class ProductListLoaderListener {

	public abstract void onLoadingError(String error);
	public abstract void onDataLoaded(List<Product> products);
}
