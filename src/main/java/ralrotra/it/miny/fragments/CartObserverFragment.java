/*
 * Keeps a checkout screen's local cart rows in step with the shared cart manager and fills their
 * subtotals from the remote cart held by CheckoutActivity. Once the activity exists, it registers
 * as an observer, starts a remote sync and reads the local rows. Local updates refill that list. A
 * finished sync clears errors and recomputes totals. A failed sync shows a retryable error in the
 * HeaderButtonsActivity banner. The protected list, activity reference and helpers are open to
 * subclasses.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.CheckoutActivity;
import ralrotra.it.miny.activities.HeaderButtonsActivity;
import ralrotra.it.miny.cart.CartManagerObserver;
import ralrotra.it.miny.cart.MiNyCartManager;
import ralrotra.it.miny.pojos.CartLocalProduct;
import ralrotra.it.miny.pojos.CartRemoteProduct;

public class CartObserverFragment extends MiNyBaseFragment implements CartManagerObserver{

    private static final String TAG = "CartObserverFragment";

    protected List<CartLocalProduct> cartProducts;

    protected CheckoutActivity mActivity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // When the host is not a CheckoutActivity, the failed cast is ignored and mActivity
            // stays null, which makes updateTotals do nothing.
            mActivity = (CheckoutActivity) getActivity();
        } catch (ClassCastException ignore) { }
        // The observer is added before the sync starts so that its result is not missed; it is
        // removed in onDestroyView, so it stays while the screen is only stopped.
        App.getCartManager().addObserver(this);
        showPreloader();
        App.getCartManager().remoteSynch(null);
        // Rows are read right after the sync starts, and their totals are only filled once
        // onCartSynched arrives.
        cartProducts = App.getCartManager().getLocalCart().getRows();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        App.getCartManager().removeObserver(this);
    }

    @Override
    public void onLocalCartUpdated() {
        if (isAdded()) {
            // The list is refilled in place rather than replaced, so cartProducts keeps pointing
            // at the same List object.
            cartProducts.clear();
            cartProducts.addAll(App.getCartManager().getLocalCart().getRows());
            // The preloader is hidden again by onCartSynched or onCartSynchError.
            showPreloader();
        }
    }

    @Override
    public void onLocalCartUpdateError() {
        if (isAdded()) {
            MiNyCartManager.genericUpdateError(getActivity());
        }
    }

    @Override
    public void onCartSynched(String json) {
        if (isAdded()) {
            hideSynchErrorMsg();
            hidePreloader();
            updateTotals();
        }
    }

    @Override
    public void onCartSynchError(String errorMsg) {
        if (isAdded()) {
            hidePreloader();
            showSynchErrorMsg();
        }
    }

    protected void showSynchErrorMsg() {
        if (isAdded()) {
            HeaderButtonsActivity activity = (HeaderButtonsActivity) getActivity();
            // Retry restarts the sync, and its outcome comes back through onCartSynched or
            // onCartSynchError.
            activity.showError(R.string.cart_synch_error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        showPreloader();
                        App.getCartManager().remoteSynch(null);
                    }
                }
            });
        }
    }

    protected void hideSynchErrorMsg() {
        HeaderButtonsActivity activity = (HeaderButtonsActivity) getActivity();
        activity.hideError();
    }

    /**
     * Runs only when there are rows, the fragment is attached and a CheckoutActivity holds a
     * remote cart; otherwise the subtotals keep their old values.
     */
    protected void updateTotals() {
        if (cartProducts != null && isAdded() && mActivity != null && mActivity.getRemoteCart() != null) {
            for (CartLocalProduct localProduct : cartProducts) {
                float currentSubtotal = 0;
                float currentSubtotalAfterDiscount = 0;
                float currentSubtotalReduction = 0;
                // Each local row scans every remote row by product id. If several rows match, the
                // last one wins, and if none match, all three values are written as 0. For
                // example, a remote row with total_price 10, tax-included unit price 8 and
                // reduction 2 gives subtotal 10, after-discount 8 and reduction 2.
                for (CartRemoteProduct remoteProduct : mActivity.getRemoteCart().getRows()) {
                    if (remoteProduct.getId_product().equals(localProduct.getId())) {
                        currentSubtotal = remoteProduct.getTotal_price();
                        currentSubtotalAfterDiscount = remoteProduct.getTotal_unit_price_tax_incl();
                        currentSubtotalReduction = remoteProduct.getReduction();
                    }
                }
                localProduct.setSubTotal(currentSubtotal);
                localProduct.setSubTotalAfterDiscount(currentSubtotalAfterDiscount);
                localProduct.setSubTotalReduction(currentSubtotalReduction);
            }
        }
    }
}
