/*
 * Binds categories to a fixed header layout that shows each category's image and name and opens
 * that category's second level when the row's clickable area is tapped. Views are recycled through
 * a holder kept in the tag. The layout passed to the constructor only goes to ArrayAdapter, while
 * getView inflates category_image_name_header.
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

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.utils.ImageUtils;

public class CategoryAdapter extends ArrayAdapter <Category> {
    private LayoutInflater mInflater;

    public CategoryAdapter(Context context, int resource, List<Category> objects) {
        super(context, resource, objects);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.category_image_name_header,parent,false);
            holder = new ViewHolder();

            holder.mCategoryImage = (ImageView)convertView.findViewById(R.id.fragment_category_second_level_image);
            holder.mCategoryName = (TextView)convertView.findViewById(R.id.fragment_category_parent_category_name);

            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        // Rows read their category through getItem, from the list given to ArrayAdapter.
        final Category currentItem = getItem(position);

        Picasso.with(getContext()).load(currentItem.getDefault_image()).
                placeholder(ImageUtils.getGreyBackground(getContext())).
                error(ImageUtils.getGreyBackground(convertView.getContext())).
                into(holder.mCategoryImage);

        holder.mCategoryName.setText(currentItem.getName());

        // The clickable area gets a new listener each bind, so a recycled row opens the category
        // it now shows; that area is looked up on every bind because the holder does not keep it.
        convertView.setClickable(true);
        convertView.findViewById(R.id.clickable_layout).setClickable(true);
        convertView.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getRouter().openCategorySecondLevel(getContext(),currentItem);
            }
        });

        return convertView;
    }

    class ViewHolder{
        ImageView mCategoryImage;
        TextView mCategoryName;
    }
}
