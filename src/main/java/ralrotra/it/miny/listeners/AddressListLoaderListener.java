/*
 * Callback contract for loading addresses, receiving an error message or the loaded Address list.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Address;

public abstract class AddressListLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<Address> list);
}
