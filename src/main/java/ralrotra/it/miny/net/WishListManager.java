/*
 * Toggles a product's wishlist membership on the server based on its current in_wishlist flag. The
 * product is first loaded through App.getData().getProduct; if it is not in the wishlist it is
 * added with a POST to "wishlist", otherwise it is removed with a DELETE to "wishlist/" plus its
 * id. The local flag changes only after the server confirms, the listener may be null, and a toast
 * appears for each outcome only when notify is true.
 */
package ralrotra.it.miny.net;

import android.content.Context;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.ProductLoaderListener;
import ralrotra.it.miny.pojos.FavouriteRequest;
import ralrotra.it.miny.pojos.Product;

public class WishListManager {

	public static void addOrRemoveFromWishList(final Context context, String productId, final JSONServerListener listener, final boolean notify){
		// A null or empty id fails at once with an empty message and no toast, whatever notify is.
		if(productId!=null && productId.length()>0) {
			App.getData().getProduct(productId, new ProductLoaderListener() {
				@Override
				public void onLoadingError(String error) {
					if (notify) UToast.show(context, R.string.server_error);
					if (listener != null) listener.onError(error);
				}

				@Override
				public void onDataLoaded(final Product product) {
					// Example: product 42 with in_wishlist true sends DELETE "wishlist/42" and, on
					// success, sets the flag to false.
					if (!product.isIn_wishlist()) {
						FavouriteRequest request = new FavouriteRequest(product.getId());
						try {
							MiNyServer.post(context, "wishlist", JSON.encode(request), new JSONServerListener() {

								@Override
								public void onError(String errorMsg, int errorCode) {
									if (notify) UToast.show(context, R.string.server_error);
									if (listener != null) listener.onError(errorMsg, errorCode);
								}

								@Override
								public void onResult(String jsonResult) {
									product.setIn_wishlist(true);
									if (notify)
										UToast.show(context, context.getString(R.string.product_added_wishlist));
									if (listener != null) listener.onResult(jsonResult);
								}
							});
						} catch (Exception e) {
							if (notify) UToast.show(context, R.string.server_error);
							if (listener != null) listener.onError(e.getMessage());
						}
					} else {
						MiNyServer.delete(context, "wishlist/" + product.getId(), new JSONServerListener() {

							@Override
							public void onError(String errorMsg, int errorCode) {
								if (notify) UToast.show(context, R.string.server_error);
								if (listener != null) listener.onError(errorMsg, errorCode);
							}

							@Override
							public void onResult(String jsonResult) {
								product.setIn_wishlist(false);
								if (notify)
									UToast.show(context, context.getString(R.string.product_removed_wishlist));
								if (listener != null) listener.onResult(jsonResult);
							}
						});
					}
				}
			});
		}else{
			if(listener!=null) listener.onError("");
		}

	}
	
	
}
