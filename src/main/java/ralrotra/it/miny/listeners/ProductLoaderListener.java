/*
 * Callback contract for loading one Product; WishListManager uses it to read the product's
 * wishlist flag.
 */
package ralrotra.it.miny.listeners;

import ralrotra.it.miny.pojos.Product;

public abstract class ProductLoaderListener {

	public abstract void onLoadingError(String error);
	public abstract void onDataLoaded(Product product);
}
