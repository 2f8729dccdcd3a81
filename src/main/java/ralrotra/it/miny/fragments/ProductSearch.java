package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.KeyboardHelper;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.ProductGridAdapter;
import ralrotra.it.miny.listeners.ProductListLoaderListener;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.Product;
import ralrotra.it.miny.pojos.ProductListResponse;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * Search to find out products via server's REST Apis.
 */
public class ProductSearch extends MiNyBaseFragment implements View.OnClickListener {

    /**
     * Logging tag.
     */
    private static final String TAG = "ProductSearch";

    /**
     * List of products.
     */
    private List<Product> mProducts;

    /**
     * List of products elements visited by user in history.
     */
    private List<Product> mHistoryProducts;

    /**
     * Fragment context.
     */
    private Context mContext;

    /**
     * Fragment view.
     */
    private View mView;
    private EditText mSearchInput;
    private RelativeLayout mHistoryLayout;
    private RecyclerView mHistoryList;
    private Button mClearHistoryButton;

    /**
     * Grid view showing product elements in the search results.
     */
    private GridView mGridView;

    /**
     * Adapter for search results grid view.
     */
    private ProductGridAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        mContext = view.getContext();

        mSearchInput = ((EditText) view.findViewById(R.id.txt_search));
        Button btnSearch = ((Button) view.findViewById(R.id.btn_search));
        btnSearch.setOnClickListener(this);

        //When user press enter in the keyboard popped for writing in the edit text the search is started.
        mSearchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The IME action constants are compared against keyCode; the explicit ENTER
                // ACTION_DOWN check keeps a hardware Enter from searching twice (on down and up).
                // Returning false lets the EditText still handle the key.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search();
                }
                return false;
            }
        });
        //When user press clear history button the entire search history is cleared.
        mHistoryLayout = (RelativeLayout) view.findViewById(R.id.history_layout);
        mHistoryList = (RecyclerView) view.findViewById(R.id.history_elements);
        mClearHistoryButton = (Button) view.findViewById(R.id.clear_history_button);
        // Only clears when no history load is running, so mHistoryProducts is not replaced
        // mid-clear, and once a history has loaded.
        mClearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //To perform the operation it's necessary that the list of elements in history is not updating.
                if (!ProductSearch.this.isShowingPreloader() && mHistoryProducts != null) {
                    //The deletion of the search history runs asynchronously; only a failure is reported.
                    MiNyServer.delete(v.getContext(), "product_visits", new JSONServerListener() {
                        @Override
                        public void onResult(String jsonResult) {
                        }

                        @Override
                        public void onError(String error, int code) {
                            if (!isAdded()) return;
                            UToast.show(mContext, R.string.server_error);
                        }
                    });
                    //The shown history list is cleared.
                    mHistoryList.getAdapter().notifyItemRangeRemoved(0, mHistoryProducts.size());
                    // mHistoryProducts may be a subList view of the loader's list, so clearing it
                    // also removes those items from the backing list.
                    mHistoryProducts.clear();
                }
            }
        });


        mProducts = new ArrayList<>();
        mGridView = (GridView) view.findViewById(R.id.griglia);
        // Choice mode single lets at most one result in the grid stay selected.
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mAdapter = new ProductGridAdapter(view.getContext(), R.layout.product_small, mProducts, mGridView);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // focus the search input on startup
        mSearchInput.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        getHistoryAndSetList();

        // hack habilita tab corrente (gestione manuale)
        View view = getActivity().findViewById(R.id.home_search);
        if (view != null) {
            view.setActivated(true);
        }
        MiNyAnalyticUtils.productSearchScreen();

    }

    /**
     * Loads the search history data and configures the list of elements.
     */
    private void getHistoryAndSetList() {
        //If the user is logged in a search elements history is loaded and displayed.
        if (App.getData().getUser() != null) {
            // The preloader also acts as a lock for the clear-history button while this load runs.
            showPreloader();
            App.getData().getHistory(new ProductListLoaderListener() {
                @Override
                public void onDataLoaded(List<Product> products) {
                    if (!isAdded()) return;
                    //The history list shows at most the first ten items.
                    mHistoryProducts = products != null ? products.subList(0, products.size() > 10 ? 10 : products.size()) : new ArrayList<Product>();
                    // A new adapter is set on each load because onResume reloads the history every
                    // time.
                    mHistoryList.setAdapter(new HistoryRecyclerAdapter());
                    mHistoryList.setLayoutManager(new LinearLayoutManager(ProductSearch.this.getActivity()));
                    hidePreloader();
                }

                @Override
                public void onLoadingError(String error) {
                    if (!isAdded()) return;

                    showError(R.string.offline_error, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdded()) {
                                getHistoryAndSetList();
                            }
                        }
                    });

                    hidePreloader();
                }
            });
            //If the user is not logged in the search history is hidden and the grid of search items is displayed,
        } else {
            // With no user there is no history, so the results grid takes its place.
            mHistoryLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // hack disabilita tab corrente (gestione manuale)
        View view = getActivity().findViewById(R.id.home_search);
        if (view != null) {
            view.setActivated(false);
        }
    }

    @Override
    public void onClick(View v) {
        search();
    }

    /**
     * Runs the search asynchronously with the query typed by the user.
     * If it succeeds, the grid with search results is displayed.
     */
    private void search() {
        // Input validation
        if (mSearchInput == null || mSearchInput.getText() == null || mSearchInput.getText().length() < 3) {
            // Queries shorter than 3 characters are rejected before any request is made.
            UToast.show(getActivity(), R.string.not_enought_char);
            return;
        }

        String key = mSearchInput.getText().toString();

        try {
            // Encoded because the query becomes part of the URL path; if encoding fails the raw
            // text is sent.
            key = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mHistoryLayout.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);

        // Old results are cleared at once, so the grid is empty while the new request is pending.
        mProducts.clear();
        mAdapter.notifyDataSetChanged();

        // Set empty view on grid view if not set
        if (getView() != null && mGridView.getEmptyView() == null) {
            // The empty view is set only once a search is made, so "no results" does not show
            // before the first query.
            mGridView.setEmptyView(getView().findViewById(R.id.emptyView_product_search));
        }

        // Make a search request only if we have a valid input string
        if (key.length() != 0) {
            showPreloader();
            // Start search
            MiNyServer.get(mContext, "productssearch/" + key, new JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    if (!isAdded()) return;
                    try {
                        ProductListResponse response = JSON.decode(jsonResult, ProductListResponse.class);
                        // Appends to the shared list the adapter was built with, so
                        // notifyDataSetChanged shows the new results.
                        mProducts.addAll(response.getProducts());
                        mAdapter.notifyDataSetChanged();
                        KeyboardHelper.close(mView);
                        hidePreloader();
                    } catch (Exception e) {
                        // Any decode problem, including a null product list, ends up here as a
                        // generic search error.
                        hidePreloader();
                        ULog.e(TAG, e.getMessage());
                        UToast.show(mContext, R.string.search_error);
                    }
                }

                @Override
                public void onError(String error, int code) {
                    if (!isAdded()) return;

                    hidePreloader();
                    if (error != null)
                        ULog.e(TAG, error);
                    UToast.show(mContext, R.string.search_error);
                }
            });
        }
    }

    /**
     * Adapter class for the recyclerview containing the history elements.
     */
    class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.HistoryViewHolder> {

        private LayoutInflater mInflater;

        public HistoryRecyclerAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(mInflater.inflate(R.layout.history_recycler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            // Positions map directly onto mHistoryProducts, which holds at most ten items after a
            // load.
            final Product currentProduct = mHistoryProducts.get(position);
            holder.mTextViewProdName.setText(currentProduct.getName());
            holder.mParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.getRouter().openProductDetail(getActivity(), currentProduct.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero while history is still null, before the first load or when logged out.
            return mHistoryProducts != null ? mHistoryProducts.size() : 0;
        }

        //View holder for the items of the history recyclerview.
        class HistoryViewHolder extends RecyclerView.ViewHolder {

            private TextView mTextViewProdName;
            private View mParentLayout;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                mTextViewProdName = ((TextView) itemView.findViewById(R.id.history_product_item_name));
                mParentLayout = itemView.findViewById(R.id.history_item_root_layout);
            }
        }
    }
}
