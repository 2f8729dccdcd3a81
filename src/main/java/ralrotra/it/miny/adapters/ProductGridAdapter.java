/*
 * Array adapter that lists products in either a ListView or a GridView. The constructor used
 * decides which of the two it tracks. Each row is filled by ProductAdapterHelper.setView, both
 * when the view asks for it and when updateView rebinds an on-screen row directly without a full
 * refresh.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import ralrotra.it.miny.pojos.Product;

public class ProductGridAdapter extends ArrayAdapter<Product> {
    private static final String TAG = "ProductGridAdapter";
    private LayoutInflater mInflater;
    private ListView mListView;
    private GridView mGridView;
    /**
     * Layout inflated for each row that has no recycled view to reuse.
     */
    private int res;

    public ProductGridAdapter(Context context, int resource, List<Product> objects, ListView listView) {
        super(context, resource, objects);
        res = resource;
        // Only one of the two view fields is set; updateView uses whichever is non-null.
        mListView = listView;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProductGridAdapter(Context context, int resource, List<Product> objects, GridView gridView) {
        super(context, resource, objects);
        res = resource;
        mGridView = gridView;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Notifications are off during the swap so clear and addAll do not each redraw; visible rows
     * are rebound in place, then notify is turned back on and called once, so the view takes the
     * new count.
     */
    public void setProducts(List<Product> products) {
        setNotifyOnChange(false);
        clear();
        addAll(products);
        // Rows that are off screen find no child view and are skipped inside updateView.
        for (int i = 0; i < products.size(); i++) {
            updateView(i);
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when nothing is recycled. setView overwrites every field, so a reused row
        // shows the new product.
        if (convertView == null) {
            convertView = mInflater.inflate(res, parent, false);
        }

        ProductAdapterHelper.setView(convertView, getItem(position));

        return convertView;
    }


    public void updateView(int position) {
        // Positions outside the current item count are ignored.
        if (position >= 0 && position < getCount()) {
            View view = null;

            // The child index is relative to the first visible row. With row 10 first on screen,
            // position 12 maps to child 2. An off-screen position yields no child, and nothing is
            // rebound.
            if (mListView != null)
                view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
            else if (mGridView != null)
                view = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
            if (view != null) {
                Product product = getItem(position);
                ProductAdapterHelper.setView(view, product);
            }
        }
    }
}
