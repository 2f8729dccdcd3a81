/*
 * Feeds a UCarouselAdapter with image URLs: the parent gets the list, the page layout and 1f.
 * getView loads each URL with Picasso into the page's img view, with a grey background while
 * loading and on failure.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ralrotra.common.ui.images.UCarouselAdapter;
import ralrotra.it.miny.R;
import ralrotra.it.miny.utils.ImageUtils;

/**
 * Full-width carousel page showing one image of a detail gallery.
 */
public class GalleryAdapter extends UCarouselAdapter<String> {

	private static final String TAG = "GalleryAdapter";
	private Context context;
	private List<String> images;

	public GalleryAdapter(Context context, List<String> images) {
		super(context, images, R.layout.gallery_image, 1f);
		this.context = context;
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is used without a null check, so every call relies on being handed an
		// already inflated gallery_image page.
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img);

		Picasso.with(context)
		.load(images.get(position))
		.placeholder(ImageUtils.getGreyBackground(context))
		.error(ImageUtils.getGreyBackground(context))
		.into(imageView);

		return convertView;
	}
}
