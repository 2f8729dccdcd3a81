package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Screen for a NearIt beacon quiz. Nothing opens it yet, so it shows an empty view.
 */
public class BeaconQuiz extends MiNyBaseFragment {

	private static final String TAG = "BeaconQuiz";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A bare FrameLayout built from the inflater's context. Container and saved state are not
		// used.
		return new FrameLayout(inflater.getContext());
	}
}
