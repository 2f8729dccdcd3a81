/*
 * Binds each back-side field map to a row inflated from the layout passed in. Recycled rows are
 * reused through a ViewHolder stored as the row's tag, so the two TextViews are looked up only
 * once per inflated row.
 */
package ralrotra.common.passbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ralrotra.common.R;

/**
 * Rows of a pass back side: each field's "label" and "value".
 */
public class BackListAdapter extends ArrayAdapter<Map<String, String>> {

	private static final String TAG = "BackListAdapter";
	/**
	 * Layout inflated for new rows. It must contain txt_key and txt_value, or the holder's views
	 * stay null and setText throws.
	 */
	private int res;

	public BackListAdapter(Context context, int resource, List<Map<String, String>> backFields) {
		super(context, resource, backFields);
		res = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
			holder = new ViewHolder();
			holder.key = (TextView) convertView.findViewById(R.id.txt_key);
			holder.value = (TextView) convertView.findViewById(R.id.txt_value);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no findViewById runs here.
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> field = getItem(position);
		// A field map without a "label" or "value" key gives null, which setText shows as empty
		// text.
		holder.key.setText(field.get("label"));
		holder.value.setText(field.get("value"));
		return convertView;
	}

	static class ViewHolder {
		TextView key;
		TextView value;
	}
}
