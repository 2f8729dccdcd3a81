/*
 * Callback contract for loading point options, receiving CheckoutPointOption objects or an error
 * message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.CheckoutPointOption;

public abstract class PointsLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<CheckoutPointOption> data);
}
