/*
 * Callback contract for loading stores, receiving the Store list or an error message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Store;

public abstract class StoresLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<Store> data);
}
