/*
 * Callback contract for loading news, receiving the News list or an error message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.News;

public abstract class NewsLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<News> data);
}
