/*
 * Lists payment options for checkout and tracks the selected one by id. Each row shows the option
 * name and a summary built from the current remote cart's shipping, discounts, total paid and
 * points. A fee line appears when the option has a fee. The selected row gets the accent
 * background, a check image and its expanded section. Tapping a row records its id and reports it
 * to the SelectionListener, which must be set before any tap.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.SelectionListener;
import ralrotra.it.miny.pojos.CartRemote;
import ralrotra.it.miny.pojos.PaymentOption;
import ralrotra.it.miny.utils.ImageUtils;

public class PaymentOptionListAdapter extends ArrayAdapter<PaymentOption> {
	private static final String TAG = "PaymentListAdapter";
	private int mItemResource;
	/**
	 * Id of the selected option, compared with each item's id in getView; null means nothing is
	 * selected.
	 */
	private String mSelectedId;
	private List<PaymentOption> mItems;
	private SelectionListener mListener;
	private CartRemote mCartRemote;
	
	public PaymentOptionListAdapter(Context context, int resource,
			List<PaymentOption> objects, String selectedId, CartRemote cartRemote) {
		super(context, resource, objects);
		
		mItemResource = resource;
		mItems = objects;
		mSelectedId = selectedId;
		mCartRemote = cartRemote;
	}
	
	/**
	 * A null cart is ignored and the old summary figures stay. Otherwise every visible row is
	 * redrawn with the new totals.
	 */
	public void updateRemoteCart(CartRemote newCart) {
		if (newCart != null) {
			mCartRemote = newCart;
			notifyDataSetChanged();
		}
	}
	
	public void setSelectionListener(SelectionListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mItemResource, parent, false);
			
			holder = new ViewHolder();
			holder.mPaymentImage = (ImageView) convertView.findViewById(R.id.radio_button);
			holder.mLayoutExpanded = convertView.findViewById(R.id.expanded_layout);
			holder.mNotExpandableLayout = convertView.findViewById(R.id.not_expandable_layout);
			holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.mTxtPrice = (TextView) convertView.findViewById(R.id.txt_description);
			holder.mSummary = (TextView) convertView.findViewById(R.id.txt_summary);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PaymentOption item = mItems.get(position);

		holder.mTxtTitle.setText(item.getName());
		// The summary format string receives seven arguments in order: option name, shipping,
		// discounts, total paid, points, the literal Euro, and a PayPal or non-PayPal text chosen
		// by is_paypal.
		holder.mSummary.setText(getContext().getString(R.string.summary_payment
				, item.getName()
				, mCartRemote.getTotal_shipping_tax_incl()
				, mCartRemote.getTotal_discounts_tax_incl()
				, mCartRemote.getTotal_paid_tax_incl()
				, mCartRemote.getPoints()
				, "Euro"
				, item.is_paypal() ? getContext().getString(R.string.paypal_payment) : getContext().getString(R.string.not_paypal_payment)));
		
		if (item.getFee() > 0) {
			holder.mTxtPrice.setVisibility(View.VISIBLE);
			// The plural form is chosen from the fee truncated to an int, while the full fee is
			// the format argument. A fee of 1.5 therefore picks the form for 1 and shows 1.5.
			holder.mTxtPrice.setText(getContext().getResources().getQuantityString(R.plurals.payment_price, (int) item.getFee(), item.getFee()));
		}
		else {
			holder.mTxtPrice.setVisibility(View.GONE);
		}
		
		/*
		 * update UI according to selection / deselection
		 */
		
		if (mSelectedId != null && mSelectedId.equals(item.getId())) {
			holder.mNotExpandableLayout.setBackgroundResource(R.drawable.touch_effect_accent);
			Picasso.with(getContext()).load(R.drawable.spunta_nera).into(holder.mPaymentImage);
			holder.mLayoutExpanded.setVisibility(View.VISIBLE);
		}
		else {
			holder.mNotExpandableLayout.setBackgroundResource(R.drawable.touch_effect_primary);
			Picasso.with(getContext()).load(item.getDefault_image())
									  .placeholder(ImageUtils.getBlackBackground(getContext()))
									  .error(ImageUtils.getBlackBackground(getContext()))
									  .into(holder.mPaymentImage);
			holder.mLayoutExpanded.setVisibility(View.GONE);
		}
		
		holder.mNotExpandableLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Only the stored id and the listener call happen here. This adapter redraws
					// the highlight on a later getView, such as after notifyDataSetChanged.
					mSelectedId = item.getId();
					
					// update UI as well
					mListener.onSelectionChanged(mSelectedId);
				}
			});

		return convertView;
	}
	
	class ViewHolder {
		ImageView mPaymentImage;
		View mNotExpandableLayout;
		View mLayoutExpanded;
		TextView mTxtTitle;
		TextView mTxtPrice;
		TextView mSummary;
	}
}
