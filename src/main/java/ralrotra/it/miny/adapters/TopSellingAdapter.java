/*
 * Carousel adapter over products that fills each page with the same product binding used by the
 * list and grid adapters, drawing on the given page layout and page width.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ralrotra.common.ui.images.UCarouselAdapter;
import ralrotra.it.miny.pojos.Product;

public class TopSellingAdapter extends UCarouselAdapter<Product> {

    private static final String TAG = "TopSellingAdapter";

    public TopSellingAdapter(Context context, List items, int pageRes, float pageWidth) {
        super(context, items, pageRes, pageWidth);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binds onto the page view passed in and returns that same view.
        ProductAdapterHelper.setView(convertView, getItem());
        return convertView;
    }

}
