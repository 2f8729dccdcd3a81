/*
 * Binds one Product onto a product tile layout used by the grid, list and carousel adapters: sale
 * badge, small image, title, prices, a favourites box and an add-to-cart button. setView sets
 * every field on each call, so it can be run again on a recycled view. The favourites box is shown
 * only while App.getData() has a user. Toggling it sends a wishlist request and, on success,
 * passes the change on to the static mListener. The cart button takes its selected state from the
 * cart and adds one unit when clicked.
 */
package ralrotra.it.miny.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.NumberFormat;

import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.TextViewUtilities;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.cart.CartOperationListener;
import ralrotra.it.miny.cart.MiNyCartManager;
import ralrotra.it.miny.net.WishListManager;
import ralrotra.it.miny.pojos.Product;
import ralrotra.it.miny.utils.ImageUtils;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class ProductAdapterHelper {
    private static final String TAG = "PrdctSmllAdptrHlpr";
    /**
     * Static, so one listener serves every tile bound through setView, and the last one assigned
     * wins. It is called only after the wishlist request reports a result, never on the click
     * itself.
     */
    public static CompoundButton.OnCheckedChangeListener mListener = null;

    public static void setView(final View layout, final Product product) {
        layout.findViewById(R.id.on_sale).setVisibility(product.isOn_sale() ? View.VISIBLE : View.GONE);

        ImageView imageView = (ImageView) layout.findViewById(R.id.img);
        // The suffix asks the server for the small rendition of the default image. The same grey
        // drawable is shown while loading and on failure, so a reused view never keeps the
        // previous product's picture.
        Picasso.with(layout.getContext()).load(product.getDefault_image() + "?size=small")
                .placeholder(ImageUtils.getGreyBackground(layout.getContext()))
                .error(ImageUtils.getGreyBackground(layout.getContext()))
                .into(imageView);

        layout.findViewById(R.id.btn_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getRouter().openProductDetail(layout.getContext(), product.getId());
            }
        });

        final CheckBox checkBoxFavourites = (CheckBox) layout.findViewById(R.id.btn_save_product);

        if (App.getData().getUser() != null) {
            checkBoxFavourites.setVisibility(View.VISIBLE);

            // Detached before setChecked so that restoring the stored wishlist state on a reused
            // view does not count as a user toggle and send a request.
            checkBoxFavourites.setOnCheckedChangeListener(null);
            checkBoxFavourites.setChecked(product.isIn_wishlist());
            checkBoxFavourites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    try {
                        // Each toggle calls addOrRemoveFromWishList with the product id, whatever
                        // the new checked state.
                        WishListManager.addOrRemoveFromWishList(layout.getContext(), product.getId(),
                                new JSONServerListener() {
                                    @Override
                                    public void onResult(String jsonResult) {
                                        if (mListener != null) {
                                            // Passes on the original button and the state the user
                                            // chose, so the shared listener sees the toggle only
                                            // once the server has accepted it.
                                            mListener.onCheckedChanged(buttonView, isChecked);
                                        }
                                    }

                                    @Override
                                    public void onError(String error, int httpCode) {
                                        UToast.show(layout.getContext(), R.string.server_error);
                                    }
                                }, true);
                    } catch (Exception e) {
                        UToast.show(layout.getContext(), R.string.server_error);
                        // Covers the case where the request could not be started at all, as
                        // opposed to a server error, which only shows a toast.
                        checkBoxFavourites.setChecked(false);
                    }
                }
            });
        } else {
            checkBoxFavourites.setVisibility(View.GONE);
        }

        ((TextView) layout.findViewById(R.id.txt_title)).setText(product.getName());
        // The main price is the tax-included unit price. The struck-through line below shows
        // getPrice only for reduced products.
        String formattedPrice = formatPrice(product.getUnit_price_tax_incl());
        ((TextView) layout.findViewById(R.id.txt_price)).setText(formattedPrice);

        TextView priceDiscount = (TextView) layout.findViewById(R.id.txt_price_discount);
        if (product.getReduction_type() != null) {
            formattedPrice = formatPrice(product.getPrice());
            priceDiscount.setText(formattedPrice);
            TextViewUtilities.setStriked(priceDiscount);
        } else {
            // Cleared rather than hidden, because a reused view may still hold the struck price of
            // a reduced product.
            priceDiscount.setText("");
        }

        final ImageButton cartImageButton = (ImageButton) layout.findViewById(R.id.btn_add_to_cart);
        cartImageButton.setSelected(App.getCartManager().isProductInCart(product.getId()));
        cartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked selected before the cart reply arrives; only a failed local save, which
                // leaves the cart as it was, sets it back.
                cartImageButton.setSelected(true);
                App.getCartManager().add(product, 1, new CartOperationListener() {
                    @Override
                    public void onOperationSuccess(String response) {
                        MiNyCartManager.addSuccessMessage(layout.getContext());
                    }

                    @Override
                    public void onOperationError(String error) {
                        // Chooses the reaction from the message text. At the quantity limit the
                        // button stays selected. A failed local save rereads the cart to reset the
                        // button. Any other message still shows the success notice.
                        switch (error) {
                            case "max quantity per product reached":
                                UToast.show(layout.getContext(), R.string.max_quantity_reached);
                                break;
                            case "error while saving local cart":
                                cartImageButton.setSelected(App.getCartManager().isProductInCart(product.getId()));
                                MiNyCartManager.addErrorMessage(layout.getContext());
                                break;
                            default:
                                MiNyCartManager.addSuccessMessage(layout.getContext());
                                break;
                        }
                    }
                });
                // Logged on every click once add returns, independent of which callback the cart
                // later fires.
                MiNyAnalyticUtils.productListAddToCart(product.getName(), Long.valueOf(product.getId()));
            }
        });
    }

    /**
     * Uses the default locale's grouping and decimal sign, with at least two and at most three
     * decimals. For example, 12.5 gives "12.50 €" in an English locale and "12,50 €" in an Italian
     * one.
     */
    public static String formatPrice(float price) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        return nf.format(price) + " €";
    }

    /**
     * Multiplies by 100, then rounds, e.g. 0.2 gives "-20 %" and 1.0 gives "-100 %"; a value below
     * 0.005 yields an empty string.
     */
    public static String formatReduction(float reduction) {
        // A negative input keeps its sign after the added dash: -0.2 gives "--20 %".
        int reductionInt = Math.round(reduction * 100);
        return (reductionInt == 0 ? "" : "-" + String.valueOf(reductionInt) + " %");
    }
}
