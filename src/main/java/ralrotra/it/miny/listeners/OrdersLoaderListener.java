/*
 * Callback contract for loading orders, receiving the Order list or an error message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Order;

public abstract class OrdersLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<Order> data);
}
