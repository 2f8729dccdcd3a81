package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ralrotra.it.miny.pojos.Country;

/**
 * Spinner adapter for countries and states; each row is a TextView showing the name.
 */
public class CountriesAdapter extends ArrayAdapter<Country> {

	private static final String TAG = "CountriesAdapter";

	public CountriesAdapter(Context context, int resource, List<Country> countries) {
		super(context, resource, countries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must be a TextView. super fills it with toString, and the name replaces
		// that below.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}

	/**
	 * Shows error on the spinner's selected row; null clears it.
	 */
	public void setError(View v, CharSequence error) {
		// v must already be the row view. A Spinner passed here is not a TextView, so nothing
		// happens.
		if (v instanceof TextView)
			((TextView) v).setError(error);
	}
}
