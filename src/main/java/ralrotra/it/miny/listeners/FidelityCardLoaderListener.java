/*
 * Callback contract for fidelity card data, with separate hooks for loaded data, cached data and
 * errors.
 */
package ralrotra.it.miny.listeners;

import ralrotra.it.miny.pojos.FidelityCardData;

public abstract class FidelityCardLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(FidelityCardData data);
	public abstract void onDataCached(FidelityCardData data);
}
