/*
 * Lists orders in rows from the orders_list_item layout, reusing rows through a ViewHolder kept in
 * the view's tag. Each row shows the order reference, the state name, the tax-included amount paid
 * formatted by ProductAdapterHelper, and the order date converted by DateUtilities.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import ralrotra.common.ui.DateUtilities;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Order;

public class OrderListAdapter extends ArrayAdapter<Order> {
	private LayoutInflater mInflater;

	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.orders_list_item, parent, false);
				vh = ViewHolder.create((RelativeLayout)convertView);
				convertView.setTag(vh);
		
			}
			else
			{
			vh = (ViewHolder)convertView.getTag();
				
			}
			
			Order item = getItem(position);

			
			try {
				// The stored date is read with a year-month-day pattern that includes hours,
				// minutes and seconds, and it is shown as day/month/year only, so the time part is
				// dropped.
				String formattedDate = DateUtilities.parseAndFormat(item.getDate_add(), "yyyy-MM-dd hh:mm:ss", "dd/MM/yyyy");
				vh.txtDate.setText(formattedDate);
			} catch (ParseException e) {
				// On a parse failure the date is cleared, so a recycled row does not show the
				// previous order's date.
				e.printStackTrace();
				vh.txtDate.setText("");
			}
			
			// These fields are set on every bind whatever the date outcome, so a recycled row
			// always shows the current order's state, reference and price.
			vh.txtInfo.setText(item.getState_name());
			vh.txtOrderId.setText(item.getReference());
			vh.txtPrice.setText(ProductAdapterHelper.formatPrice(item.getTotal_paid_tax_incl()));
			
			return vh.rootView;
		}
		
		public OrderListAdapter(Context ctx, List<Order> objects) {
			super(ctx, 0, objects);
			mInflater = LayoutInflater.from(ctx);
		}
		
		public OrderListAdapter(Context context, Order[] objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}
		
		
		private static class ViewHolder {
			public final RelativeLayout rootView;
			public final TextView txtOrderId;
			public final TextView txtDate;
			public final TextView txtPrice;
			public final TextView txtInfo;

			private ViewHolder(RelativeLayout rootView, TextView txtOrderId, TextView txtDate,
					TextView txtPrice, TextView txtInfo) {
				this.rootView = rootView;
				this.txtOrderId = txtOrderId;
				this.txtDate = txtDate;
				this.txtPrice = txtPrice;
				this.txtInfo = txtInfo;
			}

			/**
			 * Finds the four text views once per inflated row. The casts require the layout's ids
			 * to belong to TextViews, as the cast of the row itself requires a RelativeLayout
			 * root.
			 */
			public static ViewHolder create(RelativeLayout rootView) {
				TextView txtOrderId = (TextView) rootView.findViewById(R.id.txt_order_id);
				TextView txtDate = (TextView) rootView.findViewById(R.id.txt_date);
				TextView txtPrice = (TextView) rootView.findViewById(R.id.txt_price);
				TextView txtInfo = (TextView) rootView.findViewById(R.id.txt_info);
				return new ViewHolder(rootView, txtOrderId, txtDate, txtPrice, txtInfo);
			}
		}
}
