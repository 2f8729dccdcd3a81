/*
 * Shows favourite colours in a spinner-style list, each row a name label plus an image when the
 * colour has one. The closed view and the drop-down rows are built the same way, each call
 * inflating a fresh view from the constructor's layout. setError marks a given row's label with an
 * error message.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.FavouriteColor;

public class FavouriteColorsAdapter extends ArrayAdapter<FavouriteColor> {

    private int res;
    private List<FavouriteColor> colors;
    private Context context;

    public FavouriteColorsAdapter(Context context,
                                     int resource, List<FavouriteColor> objects) {
        super(context, resource, objects);
        this.context = context;
        res = resource;
        colors = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new view is inflated on every call, so a hidden image from
        // an earlier row never carries over.
        View view = inflater.inflate(res, parent, false);

        TextView txt_label = (TextView) view.findViewById(R.id.txt_label);
        txt_label.setText(colors.get(position).getName());

        ImageView img = (ImageView) view.findViewById(R.id.img);

        // An image resource of -1 means the colour has no image, and the image view is removed
        // from the layout.
        if (colors.get(position).getImgRes() != -1) {
            img.setImageDrawable(context.getResources().getDrawable(
                    colors.get(position).getImgRes()));
        } else {
            img.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(res, parent, false);

        TextView txt_label = (TextView) view.findViewById(R.id.txt_label);
        txt_label.setText(colors.get(position).getName());

        ImageView img = (ImageView) view.findViewById(R.id.img);

        if (colors.get(position).getImgRes() != -1) {
            img.setImageDrawable(context.getResources().getDrawable(
                    colors.get(position).getImgRes()));
        } else {
            img.setVisibility(View.GONE);
        }
        return view;
	}

    /**
     * Works on any view whose layout holds txt_label, such as one returned by getView.
     */
    public void setError(View v, CharSequence s) {
        TextView name = (TextView) v.findViewById(R.id.txt_label);
        name.setError(s);
    }
}
