/*
 * Builds menu rows for categories, inflating a fresh view on every call with no recycling and
 * setting the category name as its label.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Category;

public class PrimaryMenuAdapter extends ArrayAdapter<Category> {
	private TextView label;
	private int res;

	public PrimaryMenuAdapter(Context context, int resource,
			List<Category> objects) {
		super(context, resource, objects);
		res= resource;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Category item = getItem(position);
		
		int itemRes = res;
		// The category id must parse as an integer, or Integer.valueOf throws. Ids equal to one of
		// five section string resource ids get the custom layout, and all others use the layout
		// given to the constructor.
		int intId = Integer.valueOf(item.getId());
		
		if (intId == R.string.section_home
			|| intId == R.string.section_store_search
			|| intId == R.string.section_product_search
			|| intId == R.string.section_customer_service
			|| intId == R.string.section_pros) {
			itemRes = R.layout.primary_menu_item_custom;
		}

		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(itemRes, null);
		
		label = (TextView) view.findViewById(R.id.txt_label);
		label.setText(item.getName());
		return view;
	}

}
