/*
 * Lists point-redemption options at checkout as radio-button rows and keeps the selected option's
 * id. Each bind labels the row with the points, the points text and the formatted discount, and
 * checks the radio button of the selected id. It also installs a listener that stores a newly
 * checked row's id and passes it to the SelectionListener.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.SelectionListener;
import ralrotra.it.miny.pojos.CheckoutPointOption;

public class PointOptionListAdapter extends ArrayAdapter<CheckoutPointOption> {
	private static final String TAG = "PointOptionListAdapter";
	private String mSelectedId;
	private SelectionListener mSelectedListener;
	private int mLayoutResource;
	private List<CheckoutPointOption> mItems;
	
	public PointOptionListAdapter(Context context, int resource,
			List<CheckoutPointOption> objects, String selectedId) {
		super(context, resource, objects);
		
		mLayoutResource = resource;
		mItems = objects;
		mSelectedId = selectedId;
	}
	
	public void setSelectionListener(SelectionListener listener) {
		mSelectedListener = listener;
	}
	
	/**
	 * Only stores the id; rows show the change when the list next calls getView, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedId(String selectedId) {
		mSelectedId = selectedId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mLayoutResource, parent, false);
			
			holder = new ViewHolder();
			holder.mRadioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
			holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Items are read from the list passed to the constructor rather than through getItem.
		final CheckoutPointOption item = mItems.get(position);
		String stringPoints = String.valueOf(item.getPoints());
		String stringPrice = ProductAdapterHelper.formatPrice(item.getDiscount());
		// With 100 points the title is 100, then the points string, then a bar, then the formatted
		// discount, all joined by single spaces.
		holder.mTxtTitle.setText(stringPoints + " " +
								 getContext().getResources().getString(R.string.points_string) + " " +
								 "|" + " " +
								 stringPrice);
		
		/*
		 * update selected item
		 */
		
		// The previous row's listener is removed first, so that setChecked on a recycled view does
		// not report a change for the old item.
		holder.mRadioButton.setOnCheckedChangeListener(null);
		if (mSelectedId != null && mSelectedId.equals(item.getId())) {
			holder.mRadioButton.setChecked(true);
		}
		else {
			holder.mRadioButton.setChecked(false);
		}

		// The listener fires on unchecking too, but only checking records this row's id as the
		// selection.
		holder.mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking is ignored, so only the row being selected reports. The listener must
				// be set by setSelectionListener before the user checks a row.
				if (!isChecked)
					return;
				mSelectedId = item.getId();
				
				mSelectedListener.onSelectionChanged(mSelectedId);
				
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		RadioButton mRadioButton;
		TextView mTxtTitle;
	}
}
