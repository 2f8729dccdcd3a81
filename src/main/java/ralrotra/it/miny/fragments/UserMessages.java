/*
 * Shows the messages screen. onCreateView keeps the inflater and inflates the layout, then
 * onViewCreated looks up the views, sets the header and the delete-all handler, and starts
 * loading. Both deleteAll and getContentAndLoad start the preloader.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.linearlistview.LinearListView;

import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.NotificationAdapter;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class UserMessages extends MiNyBaseFragment {
	private TextView mTextViewHeader;
	private LinearListView mListView;
	private View mLastContent;
	private Button mDeleteAllButton;
	private TextView mLastEventHeader;
	private NotificationAdapter mAdapter;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return inflater.inflate(R.layout.user_messages, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		getContentAndLoad(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		MiNyAnalyticUtils.userMessageScreen();
	}

	/**
	 * Also sets the header text and the delete-all click handler, so it must run before anything
	 * that uses mLastContent or the button.
	 */
	private void findViews(final View view) {
		mLastContent = view.findViewById(R.id.last_content);
		mListView = (LinearListView) view.findViewById(R.id.list_pushes);
		mDeleteAllButton = (Button) view.findViewById(R.id.delete_all);
		mDeleteAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				deleteAll(v);
			}
		});
		mTextViewHeader = (TextView) view.findViewById(R.id.welcome_header_textview);
		mTextViewHeader.setText(getString(R.string.messages));
	}

	private void deleteAll(View v) {
		showPreloader();
	}

	private void getContentAndLoad(final View view) {
		showPreloader();

	}

	/**
	 * Looks up the header on each call and hides both the header and mLastContent only when the
	 * header exists in the given view. mLastContent must already be set by findViews.
	 */
	private void hideLastEventSection(View view) {
		mLastEventHeader = (TextView) view.findViewById(R.id.last_event_header);
		if (mLastEventHeader != null) {
			mLastEventHeader.setVisibility(View.GONE);
			mLastContent.setVisibility(View.GONE);
		}
	}

}
