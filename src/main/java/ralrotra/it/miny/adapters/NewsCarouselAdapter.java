/*
 * Binds news items to carousel pages: it loads each item's image into the page's img view and
 * routes a tap to a screen chosen by the item's action type.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ralrotra.common.ui.images.UCarouselAdapter;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.News;
import ralrotra.it.miny.utils.ImageUtils;

public class NewsCarouselAdapter extends UCarouselAdapter<News> {
 Context context;
	public NewsCarouselAdapter(Context context, List<News> items, int pageResId, float pageMargin) {
		super(context, items, pageResId, pageMargin);
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// There is not view recources to recycle, nothing to do
		final News item = getItem();
		// convertView must arrive non-null, since it is used here without being inflated.
		ImageView imageView = (ImageView)convertView.findViewById(R.id.img);
		
		// The query suffix is appended as is, so an image URL ending in a.jpg is requested as
		// a.jpg?size=small.
		Picasso.with(context)
		.load(item.getImage()+"?size=small")
		.placeholder(ImageUtils.getGreyBackground(context))
		.error(ImageUtils.getGreyBackground(context))
		.into(imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Action types content, product and category open news detail, product detail or a
				// category through the app router, passing the action id for the last two; any
				// other type leaves the tap without effect.
				switch (item.getAction().getType()) {
				case "content": {
					App.getRouter().openNewsDetail(parent.getContext(), item);
					break;
				}
				case "product": {
					App.getRouter().openProductDetail(parent.getContext(), item.getAction().getId());
					break;
					
				}
				case "category": {
					App.getRouter().openProductCategoryFromNews( parent.getContext(), item.getAction().getId());
					break;
					
				}
				}
				
			}
		});
		
		return convertView;
	}

}
