/*
 * Base fragment for screens with a view of id preloader hosted by a HeaderButtonsActivity. It
 * caches both once the view is created and starts with the preloader hidden. The preloader helpers
 * do nothing, and log an error, when the layout has no such view. Error banner calls are forwarded
 * to the activity only while added, and onResume clears any banner.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.R;
import ralrotra.it.miny.activities.HeaderButtonsActivity;

public class MiNyBaseFragment extends Fragment {

	private static final String TAG = "PreloaderFragment";

	private View preloader;
	private HeaderButtonsActivity activity;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (HeaderButtonsActivity) getActivity();
		preloader = view.findViewById(R.id.preloader);
		if (checkView()){
			preloader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideError();
	}

	protected void showPreloader() {
		if (checkView()) {
			preloader.setVisibility(View.VISIBLE);
		}
	}

	protected void hidePreloader() {
		if (checkView()) {
			preloader.setVisibility(View.GONE);
		}
	}

	protected boolean isShowingPreloader() {
		return checkView() && preloader.getVisibility() == View.VISIBLE;
	}

	/**
	 * Logs an error on every call while preloader is null, so a layout without it logs each time a
	 * helper is used.
	 */
	private Boolean checkView(){
		Boolean  res = true;
		if (preloader == null){
			res = false;
			ULog.e(TAG, "missing preloader view");
		}
		return res;
	}

	protected void showError(int msgRes,
							 View.OnClickListener retryListener) {
		if (isAdded()) {
			activity.showError(msgRes, retryListener);
		}
	}

	protected void hideError() {
		if (isAdded()) {
			activity.hideError();
		}
	}
}
