/*
 * Callback contract for loading countries, receiving an error message or the loaded Country list.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Country;

public abstract class CountryLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<Country> data);
}
