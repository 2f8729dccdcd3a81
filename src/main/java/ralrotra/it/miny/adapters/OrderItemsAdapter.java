/*
 * Lists the products of an order, one row per cart product from the product_order layout, reusing
 * rows through a ViewHolder stored in the view's tag. Each bind loads the product image with
 * Picasso and sets the name and quantity. It then shows either a formatted tax-included unit total
 * or a fixed text when the price is not positive.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.CartRemoteProduct;
import ralrotra.it.miny.utils.ImageUtils;

public class OrderItemsAdapter extends ArrayAdapter<CartRemoteProduct> {
	private LayoutInflater mInflater;

	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.product_order, parent, false);
				vh = ViewHolder.create((RelativeLayout)convertView);
				convertView.setTag(vh);
		
			}
			else
			{
			vh = (ViewHolder)convertView.getTag();
				
			}
			
			CartRemoteProduct item = getItem(position);
			
			// The context is taken from the row itself and serves Picasso, the grey background
			// drawables and the string lookups.
			Context context = vh.rootView.getContext();
			
			Picasso.with(context).load(item.getDefault_image())
			.placeholder(ImageUtils.getGreyBackground(context))
			.error(ImageUtils.getGreyBackground(context))
			.into(vh.img);
			vh.txtTitle.setText(item.getProduct_name());
			// The label comes from the quantity string resource, so a quantity of 3 displays as
			// that label, a colon, a space and 3.
			vh.txtQuantity.setText(context.getString(R.string.quantity) + ": " + String.valueOf(item.getQuantity()));
			
			
			// The test uses getPrice, but the value shown is getTotal_unit_price_tax_incl
			// formatted by ProductAdapterHelper; a price of 0 or less falls back to the fixed text
			// resource.
			if (item.getPrice() > 0) { // not obfuscated data
				vh.txtPrice.setText(ProductAdapterHelper.formatPrice(item.getTotal_unit_price_tax_incl()));
			}
			else {
				vh.txtPrice.setText(context.getString(R.string.obfuscated_pattern));
			}
			
			return vh.rootView;
		}
		
		public OrderItemsAdapter(Context ctx, List<CartRemoteProduct> objects) {
			super(ctx, 0, objects);
			mInflater = LayoutInflater.from(ctx);
		}
		
		public OrderItemsAdapter(Context context, CartRemoteProduct[] objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}
		
		
		private static class ViewHolder {
			public final RelativeLayout rootView;
			public final ImageView img;
			public final TextView txtTitle;
			public final TextView txtQuantity;
			public final RelativeLayout discountedPrices;
			public final TextView txtPriceDiscount;
			public final TextView txtPrice;

			private ViewHolder( RelativeLayout rootView, ImageView img, TextView txtTitle,
					TextView txtQuantity, RelativeLayout discountedPrices, TextView txtPriceDiscount,
					TextView txtPrice) {
				this.rootView = rootView;
				this.img = img;
				this.txtTitle = txtTitle;
				this.txtQuantity = txtQuantity;
				this.discountedPrices = discountedPrices;
				this.txtPriceDiscount = txtPriceDiscount;
				this.txtPrice = txtPrice;
			}

			/**
			 * Resolves the row's child views once when the row is inflated. The discount layout
			 * and discount price view are held alongside the others.
			 */
			public static ViewHolder create(RelativeLayout rootView) {
				ImageView img = (ImageView) rootView.findViewById(R.id.img);
				TextView txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
				TextView txtQuantity = (TextView) rootView.findViewById(R.id.txt_quantity);
				RelativeLayout discountedPrices = (RelativeLayout) rootView.findViewById(R.id.discounted_prices);
				TextView txtPriceDiscount = (TextView) rootView.findViewById(R.id.txt_price_discount);
				TextView txtPrice = (TextView) rootView.findViewById(R.id.txt_price);
				return new ViewHolder(rootView, img, txtTitle, txtQuantity,
						discountedPrices, txtPriceDiscount, txtPrice);
			}
		}
}
