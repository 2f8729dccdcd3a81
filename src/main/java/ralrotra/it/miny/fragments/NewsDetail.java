/*
 * Inflates the news layout, then reads the News from the arguments in onViewCreated. It passes the
 * image, the title and description, the image list and the link to the setters inherited from
 * MiNyDetailFragment.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.News;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * Detail of a news item: image, title, HTML text, gallery and share button. The news comes in the
 * "news" argument.
 */
public class NewsDetail extends MiNyDetailFragment {

	private static final String TAG = "NewsDetail";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The "news" argument must be set; a missing one gives null and the first getter call
		// throws.
		News news = (News) getArguments().getSerializable("news");

		setImage(view, news.getImage());
		setText(view, news.getTitle(), news.getDescription());
		setGallery(view, news.getImages());
		setShareButton(view, news.getLink());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen reports it again.
		MiNyAnalyticUtils.newsScreen();
	}
}
