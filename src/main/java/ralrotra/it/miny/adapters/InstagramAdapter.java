/*
 * Binds Instagram items to carousel pages. A page is inflated from the home item layout only when
 * no view is given for reuse. Picasso loads the item's image with a grey drawable as both
 * placeholder and error image, and tapping the image hands the item's link to
 * SystemIntents.openLink.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ralrotra.common.ui.SystemIntents;
import ralrotra.common.ui.images.UCarouselAdapter;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Instagram;
import ralrotra.it.miny.utils.ImageUtils;

public class InstagramAdapter extends UCarouselAdapter<Instagram> {

	private LayoutInflater mInflater;
	private static final String TAG = "InstagramAdapter";

	public InstagramAdapter(Context context, List<Instagram> items,
			int pageResId, float pageMargin) {
		super(context, items, pageResId, pageMargin);
		// The inflater is fetched once here, so getView only inflates when it has no view to
		// reuse.
		mInflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.instagram_home_item,
					parent, false);
		}
		ImageView instagramImage = (ImageView) convertView
				.findViewById(R.id.instagram_image);
		// The item comes from the base class's no-argument getItem(), not from position. The click
		// listener is replaced on every bind, so a reused view opens the link of the item just
		// bound.
		final Instagram currentItem = getItem();
		Picasso.with(convertView.getContext()).load(currentItem.getDefault_image())
		.placeholder(ImageUtils.getGreyBackground(convertView.getContext()))
		.error(ImageUtils.getGreyBackground(convertView.getContext()))
		.into(instagramImage);
		instagramImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SystemIntents(v.getContext()).openLink(currentItem.getLink());
				
			}
		});
		return convertView;
	}

}
