/*
 * Callback contract for loading Instagram items, receiving their list or an error message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Instagram;

public abstract class InstagramLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<Instagram> data);
}
