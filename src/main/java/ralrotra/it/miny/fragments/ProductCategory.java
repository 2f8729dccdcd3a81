/*
 * Shows the products of one category, chosen by the "category_id" argument, in a grid under the
 * category's name. onViewCreated fetches the category tree to find the title and apply the
 * optional "category_color", and fetches the products through getDataAndSetLists behind the
 * preloader. firstLoad records that the first product fetch has finished; after that, each
 * onResume refetches the products into the existing grid adapter. Tapping the category image goes
 * back, and product load errors show a retry.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.ProductGridAdapter;
import ralrotra.it.miny.listeners.CategoriesLoaderListener;
import ralrotra.it.miny.listeners.ProductListLoaderListener;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.pojos.Product;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class ProductCategory extends MiNyBaseFragment
{

	private static final String	TAG	= "ProductCategory";
	/**
	 * Cleared when the first product fetch ends, whether it succeeded or failed. Until then,
	 * onResume skips its refresh while the onViewCreated fetch is still running.
	 */
	private boolean				firstLoad = true;
	/**
	 * -1 stands for an absent "category_color" argument, and in that case the image background is
	 * left alone.
	 */
	private int mCategoryColor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.product_category, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		final TextView txtTitle = (TextView) view.findViewById(R.id.fragment_category_parent_category_name);
		final ImageView categoryImage = (ImageView) view.findViewById(R.id.fragment_category_second_level_image);
		mCategoryColor = getArguments().getInt("category_color", -1);
		App.getData().getCategories(false, new CategoriesLoaderListener()
		{

			@Override
			public void onDataLoaded(List<Category> categories)
			{
				if(isAdded()) {
					String catId = getArguments().getString("category_id");
					// Stays empty when no category in the tree matches, which leaves a blank
					// title.
					String path = "";
					// search up to four levels deep for the category name
					for (int j = 0; j < categories.size(); j++) {
						// The loops never stop on a match, so a later match overwrites an earlier
						// one. Children are searched only under nodes that did not match
						// themselves.
						if (categories.get(j).getId().equals(catId)) {
							path = categories.get(j).getName();
						} else {
							// A null child list is skipped at every level.
							if (categories.get(j).getCategories() != null) {
								for (int i = 0; i < categories.get(j).getCategories().size(); i++) {
									if (categories.get(j).getCategories()
											.get(i).getId().equals(catId)) {
										path = categories.get(j).getCategories()
												.get(i).getName();
									} else {
										if (categories.get(j).getCategories().get(i)
												.getCategories() != null) {
											for (int k = 0; k < categories.get(j).
													getCategories().get(i).getCategories().size(); k++) {
												if (categories.get(j).getCategories()
														.get(i).getCategories().get(k).getId().equals(catId)) {
													path = categories.get(j).getCategories()
															.get(i).getCategories().get(k).getName();
												} else if (categories.get(j).getCategories().
														get(i).getCategories().get(k).getCategories() != null) {
													for (int l = 0; l < categories.get(j).
															getCategories().get(i).getCategories().get(k).getCategories().size(); l++) {
														if (categories.get(j).getCategories().
																get(i).getCategories().get(k).getCategories().get(l).getId().equals(catId)) {
															path = categories.get(j).getCategories().
																	get(i).getCategories().get(k).getCategories().get(l).getName();
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					txtTitle.setText(path);
					if (mCategoryColor != -1) {
						categoryImage.setBackgroundColor(mCategoryColor);
					}
					categoryImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The category image acts as a back button.
							getActivity().onBackPressed();
						}
					});
				}
			}

			@Override
			public void onLoadingError(String error)
			{
				// On failure the title is cleared and nothing retries it, and the color and back
				// action are not set up.
				txtTitle.setText("");
			}
		});

		getDataAndSetLists(view);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes only when the view exists and the first fetch has finished.
		if ((getView() != null) && !firstLoad)
		{
			final GridView gridView = (GridView) getView().findViewById(R.id.griglia);
			// There is an adapter only if a past load found products. An empty category or a
			// failed load leaves none, so no refresh happens.
			if (gridView.getAdapter() != null)
			{

				App.getData().getProductCategory(getArguments().getString("category_id"), new ProductListLoaderListener()
				{
					@Override
					public void onDataLoaded(List<Product> products)
					{
						if ((gridView != null) && (gridView.getAdapter() != null) && isAdded())
						{
							ProductGridAdapter adapter = ((ProductGridAdapter) gridView.getAdapter());
							// Swaps the product list inside the existing adapter instead of
							// creating a new one.
							adapter.setProducts(products);
						}
					}

					@Override
					public void onLoadingError(String error)
					{
						if (isAdded())
						{
							hidePreloader();
							showError(R.string.offline_error, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (isAdded())
									{
										hideError();
										// The retry runs the full load again on the current root
										// view, preloader included.
										getDataAndSetLists(getView());
									}
								}
							});
						}
					}
				});
			}
		}
		// Reported on every resume, whether or not a refresh happened.
		MiNyAnalyticUtils.productCategoryView();
	}

	private void getDataAndSetLists(final View view)
	{
		// The preloader stays up until one of the two callbacks hides it.
		showPreloader();
		App.getData().getProductCategory(getArguments().getString("category_id"), new ProductListLoaderListener()
		{
			@Override
			public void onDataLoaded(List<Product> products)
			{
				if (isAdded())
				{
					hidePreloader();
					TextView txt_empty = (TextView) view.findViewById(R.id.empty);
					// A category with no products shows the message and sets no grid adapter.
					if (products.size() == 0)
					{
						txt_empty.setText(view.getContext().getString(R.string.no_products_in_cat));
						txt_empty.setVisibility(View.VISIBLE);
					}
					else
					{
						txt_empty.setVisibility(View.GONE);
						GridView gridView = (GridView) view.findViewById(R.id.griglia);
						gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
						// The adapter receives the grid itself along with the product_small
						// layout.
						ProductGridAdapter adapter = new ProductGridAdapter(view.getContext(), R.layout.product_small, products, gridView);
						gridView.setAdapter(adapter);
					}
					// Set in both branches, so later resumes refresh only after this first answer.
					firstLoad = false;
				}
			}

			@Override
			public void onLoadingError(String error)
			{
				if (isAdded())
				{
					hidePreloader();
					showError(R.string.offline_error, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (isAdded())
							{
								hideError();
								getDataAndSetLists(view);
							}
						}
					});
					// A failed first load also ends firstLoad. Because no adapter exists then,
					// later resumes still skip the refresh.
					firstLoad = false;
				}
			}
		});
	}
}
