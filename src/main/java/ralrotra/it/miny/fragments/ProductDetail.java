/*
 * Loads one product by the "product_id" fragment argument and shows its images, text, prices,
 * share link, wishlist box and quantity picker, with a button that adds the chosen quantity to the
 * cart. onViewCreated starts the asynchronous load, and its success callback stores mProduct,
 * binds every view and then calls trackProduct. The product-view analytics event fires once per
 * visible period: both onResume and the load callback call trackProduct, and whichever runs once
 * mProduct is set logs the event. onStop clears mTracked so the event fires again on the next
 * visit.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ralrotra.common.ui.KeyboardHelper;
import ralrotra.common.ui.TextViewUtilities;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.ProductAdapterHelper;
import ralrotra.it.miny.adapters.StandardSpinnerAdapter;
import ralrotra.it.miny.cart.CartOperationListener;
import ralrotra.it.miny.cart.MiNyCartManager;
import ralrotra.it.miny.listeners.ProductLoaderListener;
import ralrotra.it.miny.net.WishListManager;
import ralrotra.it.miny.pojos.Product;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * Detail fragment showing information about products with possibility to add them to cart.
 */
public class ProductDetail extends MiNyDetailFragment {

    /**
     * Tag for logging.
     */
    private static final String TAG = "ProductDetail";

    /**
     * Max value for the quantity spinner in product details.
     */
    private static final int MAX_QUANTITY_SPINNER = 999;

    /**
     * Context.
     */
    private Context mContext;

    /**
     * Checks if the current product has been already tracked.
     * Prevents multiple tracking of the same product during fragment lifecycle.
     */
    private boolean mTracked = false;

    /**
     * Product instance linked to the detail fragment.
     */
    private Product mProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.product_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for the asynchronous callbacks below, which build the spinner adapter and show
        // toasts after this method has returned.
        mContext = view.getContext();

        // A load runs every time the view is created, so a recreated view shows fresh server data.
        getDataAndSetDetail(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        MiNyAnalyticUtils.productDetailsScreen();
        // On the first resume mProduct is usually still null and nothing is logged here; on a
        // later resume after onStop the already loaded product is logged again.
        trackProduct();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets trackProduct log the view once more when the fragment comes back.
        mTracked = false;
    }

    /**
     * Get data from server and set all info in product detail
     *
     * @param view - the fragment view
     */
    private void getDataAndSetDetail(final View view) {
        showPreloader();
        // The argument string is also parsed with Long.valueOf when tracking and adding to cart,
        // so an id that is not numeric loads here but throws NumberFormatException there.
        App.getData().getProduct(getArguments().getString("product_id"), new ProductLoaderListener() {

            @Override
            public void onDataLoaded(final Product product) {
                // The response can arrive after the fragment is detached, and touching its views
                // or resources then would fail.
                if (!isAdded()) return;

                // Set before trackProduct below, which logs nothing while this is null.
                mProduct = product;

                // Images
                setGallery(view, product.getImages());

                // Title, subtitle
                setText(view, product.getName(), product.getDescription());

                // Price
                TextView txt_price = (TextView) view.findViewById(R.id.txt_price);
                // The main price shown is the unit price including tax.
                txt_price.setText(ProductAdapterHelper.formatPrice(product.getUnit_price_tax_incl()));

                // Discount?
                if (product.getReduction_type() != null) {
                    TextView txt_price_discount = (TextView) view.findViewById(R.id.txt_price_discount);
                    if (product.getReduction_type().equals("percentage")) {
                    }
                    // When a reduction exists, getPrice is shown struck through beside the price
                    // above.
                    TextViewUtilities.setStriked(txt_price_discount);
                    txt_price_discount.setText(ProductAdapterHelper.formatPrice(product.getPrice()));
                }

                // Share button
                setShareButton(view, product.getLink());

                // Wishlist
                setWishListCheckBox(view, product);

                // Holds the strings "1" to "999", so position 0 is "1" and the default quantity is
                // 1.
                ArrayList<CharSequence> spinnerQuantityList = new ArrayList<>();

                for (int i = 1; i <= MAX_QUANTITY_SPINNER; i++) {
                    spinnerQuantityList.add(i + "");
                }
                Spinner spinnerQuantity = (Spinner) view.findViewById(R.id.quantity_spinner);


                spinnerQuantity.setAdapter(new StandardSpinnerAdapter(mContext, R.layout.spinner_quantity_item, spinnerQuantityList));


                // Add to cart
                view.findViewById(R.id.btn_add_to_cart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addProduct(product, view);
                        // Runs after addProduct has started the asynchronous cart call, so the
                        // analytics event is logged whether or not the add later succeeds.
                        MiNyAnalyticUtils.productDetailsAddToCart((mProduct != null) ? mProduct.getName() : "", Long.valueOf(getArguments().getString("product_id")));
                    }
                });
                // SKU
                ((TextView) view.findViewById(R.id.product_id)).setText(product.getReference());

                // Price details
                ((TextView) view.findViewById(R.id.txt_price_detail)).setText(
                        product.getVat_text() + " | " + product.getShipping_text() + "\n" + product.getFree_shipping_text()
                );

                hidePreloader();
                // Logs the view here because onResume may already have run before the product
                // arrived.
                trackProduct();
            }

            @Override
            public void onLoadingError(String error) {
                // Same detached-fragment guard as in onDataLoaded.
                if (!isAdded()) return;

                hidePreloader();
                ULog.e(TAG, error);

                showError(R.string.offline_error, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isAdded()) {
                            hideError();
                            // Retrying reruns the whole load, which shows the preloader again and
                            // rebinds every view and listener.
                            getDataAndSetDetail(view);
                        }
                    }
                });

            }
        });
    }

    /**
     * @param product - The product object
     * @param view    - the activity view
     */
    private void addProduct(final Product product, final View view) {
        // The quantity is the text of the selected spinner row; for example, selecting the fourth
        // row gives "4" and a quantity of 4.
        final Spinner spinnerQuantity = (Spinner) view.findViewById(R.id.quantity_spinner);
        if (spinnerQuantity.getSelectedItem().toString() != null) {
            try {
                // A parse failure is caught below and reported with invalid_number_error instead
                // of reaching the cart.
                int quantity = Integer.valueOf(spinnerQuantity.getSelectedItem().toString());
                App.getCartManager().add(product, quantity, new CartOperationListener() {
                    @Override
                    public void onOperationSuccess(String jsonResult) {
                        MiNyCartManager.addSuccessMessage(mContext);
                        // The keyboard is closed only once the add has succeeded.
                        KeyboardHelper.close(view);
                    }

                    @Override
                    public void onOperationError(String msg) {
                        // Matches the message text exactly. A failed local save means the product was
                        // not added; any other error is a failed sync of a cart that holds it.
                        if (msg.equals("max quantity per product reached")) {
                            UToast.show(mContext, R.string.max_quantity_reached);
                        } else if (msg.equals("error while saving local cart")) {
                            MiNyCartManager.addErrorMessage(mContext);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                UToast.show(mContext, R.string.invalid_number_error);
            }
        }
    }


    private void setWishListCheckBox(final View view, final Product product) {
        final CheckBox wishListCheckBox = (CheckBox) view.findViewById(R.id.btn_save_product);
        // The wishlist box is shown only to a logged-in user; otherwise it is hidden.
        if (App.getData().getUser() != null) {

            if (wishListCheckBox != null && product != null) {
                wishListCheckBox.setVisibility(View.VISIBLE);
                // The saved state is applied before the listener is attached, so showing it makes
                // no server call.
                wishListCheckBox.setChecked(product.isIn_wishlist());

                wishListCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        try {
                            // Only exceptions thrown synchronously by this call reach the catch
                            // block below.
                            WishListManager.addOrRemoveFromWishList(mContext, product.getId(), null,true);

                        } catch (Exception e) {
                            UToast.show(mContext, R.string.server_error);
                            // The listener is taken off while the box is cleared, so no second
                            // server call is made.
                            wishListCheckBox.setOnCheckedChangeListener(null);
                            wishListCheckBox.setChecked(false);
                            wishListCheckBox.setOnCheckedChangeListener(this);
                        }
                    }
                });
            }

        } else {
            wishListCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Tracks the current product.
     */
    private synchronized void trackProduct() {
        // Runs only after the product has loaded and only once until onStop clears the flag;
        // synchronized keeps the check and the set together.
        if (mProduct != null && !mTracked) {
            mTracked = true;
            // The event uses the product name and the id argument parsed as a Long.
            MiNyAnalyticUtils.productDetailsView(mProduct.getName(), Long.valueOf(getArguments().getString("product_id")));
        }
    }
}
