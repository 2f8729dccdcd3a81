/*
 * Lists shipping carriers with a name, delay, price, free-shipping label, logo and radio button
 * for choosing one. getView recycles rows through a holder in the view tag and sets the texts. It
 * decides price and label visibility from the adapter-wide free-shipping flag and the carrier's
 * price, loads the logo with Picasso, and checks the row whose id equals the selected id. The
 * selected id changes when the user checks a row or through select, and both paths report it to
 * the listener from setSelectionListener. setFreeShipping and desetFreeShipping flip the flag and
 * redraw the rows.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ralrotra.common.ui.TextViewUtilities;
import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.SelectionListener;
import ralrotra.it.miny.pojos.Carrier;
import ralrotra.it.miny.utils.ImageUtils;

public class CarriersListAdapter extends ArrayAdapter<Carrier> {

	private static final String TAG = "CarriersListAdapter";

	private int mRes;
	/**
	 * Id of the checked carrier; starts as the id given to the constructor and may be null, in
	 * which case no row is checked.
	 */
	private String mSelectedId;
	private List<Carrier> mCarriers;
	private SelectionListener mSelectionListener;
	/**
	 * When true, every row shows the free-shipping label, whatever the carrier's price.
	 */
	private boolean isFreeShipping = false;

	public CarriersListAdapter(Context context,int resource, List<Carrier> objects, String selectedId) {
		super(context, resource, objects);
		mRes = resource;
		mCarriers = objects;
		mSelectedId = selectedId;
	}

	public void setSelectionListener(SelectionListener listener){
		mSelectionListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;

        final Carrier item = mCarriers.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(mRes, parent, false);

			holder = new ViewHolder();
			holder.mRadioButton = (RadioButton) view.findViewById(R.id.radio_button);

			holder.mTextViewTitle = (TextView) view.findViewById(R.id.txt_title);
			holder.mTextViewSubtitle = (TextView) view.findViewById(R.id.txt_subtitle);
            holder.mTextViewPrice = (TextView) view.findViewById(R.id.txt_price);
            holder.mTextViewFreeShipping = (TextView) view.findViewById(R.id.txt_free_shipping);

            holder.mCarrierImage = (ImageView) view.findViewById(R.id.carrier_image);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}


		holder.mTextViewTitle.setText(item.getName());
		holder.mTextViewSubtitle.setText(item.getDelay());

        holder.mTextViewPrice.setText(item.getPrice() + " €");

        // With price 0 the label shows and the price is hidden; with the flag set and a non-zero
        // price the label shows and the price stays visible but struck through; otherwise the
        // label is hidden and the price is plain. Each branch sets visibility and strike
        // explicitly because a recycled row keeps the previous row's state.
        if(isFreeShipping || item.getPrice() == 0){
            holder.mTextViewFreeShipping.setVisibility(View.VISIBLE);

            if (item.getPrice() == 0){
                holder.mTextViewPrice.setVisibility(View.GONE);
            } else {
                holder.mTextViewPrice.setVisibility(View.VISIBLE);
            }
            TextViewUtilities.setStriked(holder.mTextViewPrice);
        } else {
            holder.mTextViewFreeShipping.setVisibility(View.GONE);
            holder.mTextViewPrice.setVisibility(View.VISIBLE);
            TextViewUtilities.desetStriked(holder.mTextViewPrice);
        }

        //if carrier hasn't image we load a placeholder grey image
        String image_url = item.getDefault_image();
        // The grey background is used both while the logo loads and if loading fails.
        if(image_url != null && !image_url.isEmpty()){
            Picasso.with(getContext()).load(image_url)
                    .placeholder(ImageUtils.getGreyBackground(getContext()))
                    .error(ImageUtils.getGreyBackground(getContext()))
                    .into(holder.mCarrierImage);
        } else {
            // Cancelling matters on a recycled row: a load still in flight for this ImageView
            // would otherwise replace the grey background with another carrier's logo.
            Picasso.with(getContext()).cancelRequest(holder.mCarrierImage);
            holder.mCarrierImage.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.light_grey_background)));
        }


		// Re-evaluated on each bind because recycled radio buttons keep their previous checked
		// state; the previous row's listener is removed first so that this does not fire it.
		holder.mRadioButton.setOnCheckedChangeListener(null);
		if (mSelectedId != null && mSelectedId.equals(item.getId())) {
			holder.mRadioButton.setChecked(true);
		}else{
			holder.mRadioButton.setChecked(false);
		}

		
		holder.mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked)
					return;
				mSelectedId = item.getId();
				mSelectionListener.onSelectionChanged(mSelectedId);
			}
		});

		return view;
	}

	/**
	 * Selects the carrier at index i in code and reports its id to the listener. A negative index,
	 * a null or empty list, or an index past the end leaves the selection unchanged and makes no
	 * callback. With three carriers, select(3) does nothing and select(0) selects the first.
	 */
	public void select(int i){
		if(i >= 0){
			if(mCarriers != null && mCarriers.size() > 0){
				if(mCarriers.size() > i){
					mSelectedId = mCarriers.get(i).getId();
                    mSelectionListener.onSelectionChanged(mSelectedId);
				}
			}
		}
	}

    /**
     * notifyDataSetChanged makes the visible rows rebind, so they pick up the new flag.
     */
    public void setFreeShipping(){
        isFreeShipping = true;
        notifyDataSetChanged();
    }

    public void desetFreeShipping(){
        isFreeShipping = false;
        notifyDataSetChanged();
    }

	class ViewHolder {
		RadioButton mRadioButton;
        ImageView mCarrierImage;
		TextView mTextViewTitle;
		TextView mTextViewSubtitle;
        TextView mTextViewPrice;
        TextView mTextViewFreeShipping;
	}

}
