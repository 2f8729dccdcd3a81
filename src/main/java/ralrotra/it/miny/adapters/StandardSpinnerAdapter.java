package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter showing each text as given; the row layouts are a single TextView.
 */
public class StandardSpinnerAdapter extends ArrayAdapter<CharSequence> {

	private static final String TAG = "StandardSpinnerAdapter";

	public StandardSpinnerAdapter(Context context, int resource, List<CharSequence> items) {
		super(context, resource, items);
	}

	/**
	 * Shows error on the selected row of the spinner v (or on v itself when it is the row); null
	 * clears it.
	 */
	public void setError(View v, CharSequence error) {
		if (v instanceof AdapterView)
			v = ((AdapterView<?>) v).getSelectedView();
		if (v instanceof TextView)
			((TextView) v).setError(error);
	}
}
