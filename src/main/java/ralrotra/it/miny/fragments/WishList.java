/*
 * Shows the user's wish list as a product grid, reusing the category layout with the title and its
 * background changed for the wish list. The first load in onViewCreated builds the adapter and
 * clears firstRun; later resumes fetch the list again and hand it to the existing adapter. A
 * toggle in any product cell reaches mWishListener through the static
 * ProductAdapterHelper.mListener and reloads the whole list. That static reference is cleared in
 * onStop and restored in onResume.
 */
package ralrotra.it.miny.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.ProductAdapterHelper;
import ralrotra.it.miny.adapters.ProductGridAdapter;
import ralrotra.it.miny.listeners.ProductListLoaderListener;
import ralrotra.it.miny.pojos.Product;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class WishList extends MiNyBaseFragment {
	private static final String TAG = "WishList";
	/**
	 * Stays true until the first load ends, with either data or an error, so onResume does not
	 * start a second fetch while that load is still running.
	 */
	private boolean firstRun = true;
	/** Reloads the list on a wish toggle; ProductAdapterHelper holds it while the list is in front. */
	private CompoundButton.OnCheckedChangeListener mWishListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.product_category, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// SETTO LA WISHLIST AL POSTO DEL TITOLO

		TextView txtTitle = ((TextView) view.findViewById(R.id.fragment_category_parent_category_name));
		// The shared layout may lack the title and colour views, so each is changed only when
		// found.
		if (txtTitle != null)
		{
			txtTitle.setText(getString(R.string.wishlist));
			txtTitle.setTextColor(getResources().getColor(R.color.background));
		}

		View titleColorView = view.findViewById(R.id.fragment_category_second_level_image);
		if (titleColorView != null) {
			// setBackground exists from API 16; older devices use setBackgroundDrawable with the
			// same drawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				titleColorView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bgprofilo));
			} else {
				titleColorView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bgprofilo));
			}
		}

		getDataAndShowList(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume mWishListener is still null, since it is only created once data
		// arrives.
		ProductAdapterHelper.mListener = mWishListener;

		if (!firstRun && getView() != null) {
			final GridView gridView = (GridView) getView().findViewById(R.id.griglia);
			// Refreshes in place only when a grid with an adapter exists, which means after a
			// successful first load. After a failed first load, nothing is fetched here.
			if (gridView != null && gridView.getAdapter() != null) {
				App.getData().getWishList(new ProductListLoaderListener() {
					@Override
					public void onDataLoaded(List<Product> products) {
						// Results can arrive after the fragment is detached, so every callback
						// checks isAdded before touching views or resources.
						if (isAdded()) {
							final ProductGridAdapter adapter = (ProductGridAdapter) gridView.getAdapter();
							adapter.setProducts(products);
						}
					}

					@Override
					public void onLoadingError(String error) {
						if (isAdded()) {
							showError(R.string.generic_update_error, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (isAdded()) {
										getDataAndShowList(WishList.this.getView());
									}
								}
							});
						}
					}
				});
			}
		}

		MiNyAnalyticUtils.wishListScreen();
	}

	/**
	 * Each call builds a new listener and a new adapter for the products, and an empty list shows
	 * the layout's empty view.
	 */
	private void getDataAndShowList(final View view) {
		showPreloader();
		App.getData().getWishList(new ProductListLoaderListener() {
			@Override
			public void onDataLoaded(List<Product> products) {
				if (isAdded()) {
					hidePreloader();

					// Shared static listener: any check change in a product cell reloads the whole
					// wish list. It is cleared in onStop so it does not keep this fragment alive,
					// and set again in onResume.
					ProductAdapterHelper.mListener = mWishListener = new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isAdded()) {
								getDataAndShowList(view);
							}
						}
					};

					final GridView gridView = (GridView) view.findViewById(R.id.griglia);
					gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					ProductGridAdapter adapter = new ProductGridAdapter(view.getContext(), R.layout.product_small, products, gridView);
					gridView.setEmptyView(view.findViewById(R.id.empty));
					gridView.setAdapter(adapter);

					firstRun = false;
				}
			}

			@Override
			public void onLoadingError(String error) {
				if (isAdded()) {
					hidePreloader();
					showError(R.string.offline_error, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isAdded()) {
								hideError();
								getDataAndShowList(view);
							}
						}
					});
					firstRun = false;
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		ProductAdapterHelper.mListener = null;
	}

}
