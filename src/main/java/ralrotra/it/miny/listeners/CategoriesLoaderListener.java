/*
 * Callback contract for loading categories, receiving an error message or the loaded Category
 * list.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.Category;

public abstract class CategoriesLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<Category> data);

}
