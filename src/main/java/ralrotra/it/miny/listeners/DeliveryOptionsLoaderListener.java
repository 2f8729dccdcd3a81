/*
 * Callback contract for loading delivery options, delivered as a Carrier list or an error message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Carrier;

public abstract class DeliveryOptionsLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<Carrier> data);
}
