/*
 * Shows a third-level category either as a grid of its subcategories or, for customer-service
 * categories, as a web page. The choice is made once in onViewCreated from the serialized Category
 * and color in the fragment arguments. The grid path fills mCategories and hands it to the inner
 * adapter, whose items open product lists. The web path sets up a WebView with a progress bar and
 * pull-to-refresh. The lifecycle overrides forward pause, resume, destroy and state save/restore
 * to that view, and do nothing when the grid path left it null. Tapping the header image goes
 * back.
 */
package ralrotra.it.miny.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.utils.ImageUtils;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class FragmentCatThirdLevel extends MiNyBaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private List<Category> mCategories;
    private Category mParentCategory;
    /**
     * Color passed from the previous screen, with -1 meaning none was given; it is passed on
     * unchanged to product lists opened from the grid.
     */
    private int mCategoryColor;

    private GridView mGridView;
    private TextView mTitleTextView;
    private ImageView mCategoryImageView;
    private WebView mCustomerServiceWebView;
    private ProgressBar mProgressBar;

    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mParentCategory = (Category) getArguments().getSerializable("third_level_category");
        mCategoryColor = getArguments().getInt("category_color", -1);

        mTitleTextView = (TextView) view.findViewById(R.id.fragment_category_parent_category_name);
        mCategoryImageView = (ImageView) view.findViewById(R.id.fragment_category_second_level_image);

        if(mParentCategory != null){
            mTitleTextView.setText(mParentCategory.getName());
            // The -1 default means no color was supplied, so the image keeps its layout
            // background.
            if(mCategoryColor != -1){
                mCategoryImageView.setBackgroundColor(mCategoryColor);
            }

            if( !mParentCategory.isCustomerServices()){
                view.findViewById(R.id.layout_third_level_products).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_third_level_customer_service).setVisibility(View.GONE);

                mGridView = (GridView) view.findViewById(R.id.griglia);
                mGridView.setEmptyView(view.findViewById(R.id.empty));
                // An empty list stands in for a null or empty one, so the adapter's size and get
                // calls never see null and the grid falls back to its empty view.
                if(mParentCategory.getCategories() != null && mParentCategory.getCategories().size() > 0){
                    mCategories = mParentCategory.getCategories();
                }else{
                    mCategories = new ArrayList<Category>();
                }
                mGridView.setAdapter(new CategoriesBaseAdapter());
            }else{
                view.findViewById(R.id.layout_third_level_products).setVisibility(View.GONE);
                view.findViewById(R.id.layout_third_level_customer_service).setVisibility(View.VISIBLE);

                mCustomerServiceWebView = (WebView) view.findViewById(R.id.webView_customer_service);
                mProgressBar = (ProgressBar) view.findViewById(R.id.webView_customer_service_progress);
                mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.customer_service_swipe_layout);
                // This fragment becomes the refresh listener only in this branch, so onRefresh can
                // rely on mSwipeLayout and the web view being set.
                mSwipeLayout.setOnRefreshListener(this);

                // JavaScript and DOM storage are on for the page. Pinch zoom works through the
                // built-in controls while their on-screen buttons stay hidden, and the page is
                // laid out at its wide viewport, scaled to fit the screen.
                mCustomerServiceWebView.getSettings().setJavaScriptEnabled(true);
                mCustomerServiceWebView.getSettings().setSupportZoom(true);
                mCustomerServiceWebView.getSettings().setDomStorageEnabled(true);
                mCustomerServiceWebView.getSettings().setDisplayZoomControls(false);
                mCustomerServiceWebView.getSettings().setBuiltInZoomControls(true);
                mCustomerServiceWebView.getSettings().setLoadWithOverviewMode(true);
                mCustomerServiceWebView.getSettings().setUseWideViewPort(true);

                // Subclassing MyWebViewClient keeps its tel:/mailto: link handling while adding
                // progress-bar control.
                mCustomerServiceWebView.setWebViewClient(new MyWebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Each page load starts with a determinate bar that onProgressChanged
                        // fills. At 100 the bar turns indeterminate until onPageFinished hides it.
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
                mCustomerServiceWebView.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        mProgressBar.setProgress(newProgress);
                        if (newProgress == 100){
                            mProgressBar.setIndeterminate(true);
                        }
                    }
                });
                mCustomerServiceWebView.loadUrl(mParentCategory.getCustomerServiceLink());
            }

            mCategoryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the header image acts as the back button.
                    getActivity().onBackPressed();
                }
            });
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the customer-service branch creates the web view, so for grid categories these
        // forwards do nothing.
        if(mCustomerServiceWebView != null){
            mCustomerServiceWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCustomerServiceWebView != null){
            mCustomerServiceWebView.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mCustomerServiceWebView != null){
            // The web view's history is written into the fragment's own bundle. It is read back in
            // onViewStateRestored, which runs after onViewCreated has rebuilt the view.
            mCustomerServiceWebView.saveState(outState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(mCustomerServiceWebView != null){
            mCustomerServiceWebView.restoreState(savedInstanceState);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Phone and mail links go to the app that handles them; every other link loads inside
            // this web view.
            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                App.getSystemIntents().openLink(url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is cleared at once instead of when loading ends, leaving the progress
        // bar to report the reload.
        mSwipeLayout.setRefreshing(false);
        mCustomerServiceWebView.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mCustomerServiceWebView != null){
            mCustomerServiceWebView.onResume();
        }
        MiNyAnalyticUtils.categoryScreen();
    }

    /**
     * Grid adapter over mCategories, using positions as item ids.
     */
    class CategoriesBaseAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        public CategoriesBaseAdapter() {
            // The inflater comes from the activity, so the fragment must be attached when the
            // adapter is built.
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                convertView = mInflater.inflate(R.layout.category_grid_element, parent, false);
            }

            final Category currentItem = (Category) getItem(position);
            TextView textViewCategoryName = (TextView) convertView.findViewById(R.id.grid_category_element_text);
            ImageView imageViewCategory = ((ImageView) convertView.findViewById(R.id.grid_category_element_image));

            textViewCategoryName.setText(currentItem.getName());
            // Every bind reloads the image into a possibly recycled view, replacing what an
            // earlier item showed; the grey drawable covers both loading and failure.
            Picasso.with(getActivity())
                    .load(currentItem.getDefault_image())
                    .placeholder(ImageUtils.getGreyBackground(getActivity()))
                    .error(ImageUtils.getGreyBackground(getActivity()))
                    .into(imageViewCategory);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every grid item opens its product list with the parent's color, which is -1
                    // when none was passed.
                    App.getRouter().openProductCategory(getActivity(), currentItem.getId(), mCategoryColor);
                }
            });

            return convertView;
        }
    }

}
