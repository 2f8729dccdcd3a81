/*
 * Shows cart products with a name, reference, price, optional discounted price, image and quantity
 * spinner. Each bind gives the spinner a fresh adapter of the choices "1" to "999" and selects the
 * product's current quantity. A later user choice goes to the app's cart manager through
 * updateProductQuantity. Its callback reports success or the matching error through
 * MiNyCartManager or a toast. Prices are formatted by ProductAdapterHelper.formatPrice, and images
 * are loaded with Picasso over a grey background.
 */
package ralrotra.it.miny.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ralrotra.common.ui.TextViewUtilities;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.cart.CartOperationListener;
import ralrotra.it.miny.cart.MiNyCartManager;
import ralrotra.it.miny.pojos.CartLocalProduct;
import ralrotra.it.miny.utils.ImageUtils;

public class CartProductListAdapter extends ArrayAdapter<CartLocalProduct>{

    final static private String TAG = "CartProductListAdapter";

    List<CartLocalProduct> mProducts;
    private int mItemLayoutResource;
    protected Activity mActivity;
    /**
     * Shared by every row's spinner; index i holds the text for quantity i + 1.
     */
    protected ArrayList<CharSequence> spinnerQuantityList;

    private static final int MAX_QUANTITY_SPINNER = 999;

    public CartProductListAdapter(Context context, int textViewResourceId, List<CartLocalProduct> objects) {
        super(context, textViewResourceId, objects);

        mItemLayoutResource = textViewResourceId;
        mProducts = objects;

        spinnerQuantityList = new ArrayList<> ();
        // With the limit of 999, index 0 holds "1" and index 998 holds "999".
        for (int i = 1; i <= MAX_QUANTITY_SPINNER; i++){
            spinnerQuantityList.add("" + i);
        }
    }

    /**
     * Same as the first constructor, but also keeps the given Activity in mActivity.
     */
    public CartProductListAdapter(Context context, int textViewResourceId, List<CartLocalProduct> objects, Activity mActivity) {
        this(context, textViewResourceId, objects);
        this.mActivity = mActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mItemLayoutResource, parent, false);

            holder = new ViewHolder();

            holder.mTextViewTitle = (TextView) view.findViewById(R.id.txt_title);
            holder.mTextViewCategory = (TextView) view.findViewById(R.id.product_category);
            holder.mTextViewPrice = (TextView) view.findViewById(R.id.txt_price);
            holder.mTextViewDiscount = (TextView) view.findViewById(R.id.txt_price_discount);
            holder.mQuantitySpinner = (Spinner) view.findViewById(R.id.quantity_spinner);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final CartLocalProduct product = mProducts.get(position);

        holder.mTextViewTitle.setText(product.getName());
        holder.mTextViewCategory.setText(product.getReference());

        holder.mQuantitySpinner.setAdapter( new StandardSpinnerAdapter(getContext(), R.layout.spinner_quantity_item, spinnerQuantityList));

        // The index is the quantity minus one, so quantity 3 selects index 2, whose text is "3";
        // only quantities from 1 to 999 map to an entry.
        holder.mQuantitySpinner.setSelection(product.getQuantity() - 1);

        holder.mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports the selection made while binding through this listener; the flag
            // lets that first call pass without touching the cart, and only later calls update the
            // quantity.
            boolean isBuilding = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                if(!isBuilding){
                    //local modification
                    // Position is zero-based, so the new quantity is position + 1.
                    App.getCartManager().updateProductQuantity(product, (position + 1), new CartOperationListener() {
                        @Override
                        public void onOperationSuccess(String response) {
                            MiNyCartManager.quantityUpdateSuccess(getContext());
                        }

                        @Override
                        public void onOperationError(String error) {
                            // Errors are matched by their exact message text. "max quantity per
                            // product reached" only shows a toast, and a failed local save shows
                            // the add error. Any other message is handled the same way as a
                            // success.
                            switch (error){
                                case "max quantity per product reached":
                                    //don't modify list
                                    UToast.show(getContext(), R.string.max_quantity_reached);
                                    break;
                                case "error while saving local cart":
                                    MiNyCartManager.addErrorMessage(getContext());
                                    break;
                                default:
                                    MiNyCartManager.quantityUpdateSuccess(getContext());

                            }
                        }
                    });
                } else {
                    isBuilding = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A non-zero reduction shows the formatted subtotal in the discount view and strikes
        // through the price view. Otherwise the discount text is emptied and hidden and the strike
        // removed, which a recycled row needs.
        if(product.getSubTotalReduction() != 0){
            holder.mTextViewDiscount.setVisibility(View.VISIBLE);
            String price = ProductAdapterHelper.formatPrice(mProducts.get(position).getSubTotal());
            TextViewUtilities.setStriked(holder.mTextViewPrice);
            holder.mTextViewDiscount.setText(price);
        } else {
            holder.mTextViewDiscount.setText("");
            holder.mTextViewDiscount.setVisibility(View.GONE);
            TextViewUtilities.desetStriked(holder.mTextViewPrice);
        }

        // The price view shows the subtotal after discount; a zero value shows "--" instead.
        if(product.getSubTotalAfterDiscount() != 0){
            holder.mTextViewPrice.setText(ProductAdapterHelper.formatPrice(product.getSubTotalAfterDiscount()));
        } else{
            holder.mTextViewPrice.setText("--");
        }

        // The image view is looked up on every bind rather than once with the other holder views.
        holder.mProductImage = (ImageView) view.findViewById(R.id.img);
        Picasso.with(view.getContext()).load(product.getDefault_image()).placeholder(ImageUtils.getGreyBackground(view.getContext())).error(ImageUtils.getGreyBackground(view.getContext())).into(holder.mProductImage);

        return view;
    }

    class ViewHolder {
        TextView mTextViewTitle;
        TextView mTextViewCategory;
        TextView mTextViewPrice;
        TextView mTextViewDiscount;
        Spinner mQuantitySpinner;
        ImageView mProductImage;
    }
}
