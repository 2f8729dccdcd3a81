// Stand-in for the Android support library's Fragment (android.support.v4.app): a fragment carried by a framework fragment (FragmentHost) in the activity's framework FragmentManager.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The framework's android.app.Fragment cannot be extended here, because its getActivity() and
 * getFragmentManager() are final and the callers need the support types back. So a support
 * fragment is carried by a {@link FragmentHost}: the framework manages the host (transactions,
 * back stack, lifecycle, state) and the host hands every callback on to this fragment.
 */
public class Fragment {

	private FragmentHost mHost;
	private Bundle mArguments;

	/** Set when the fragment comes from a &lt;fragment&gt; tag of a layout. */
	boolean mFromLayout;
	ViewGroup mLayoutParent;
	View mLayoutView;

	public Fragment() {
	}

	/**
	 * The framework fragment that carries this one, made on first use.
	 */
	FragmentHost host() {
		if (mHost == null) {
			mHost = new FragmentHost();
			mHost.attach(this);
		}
		return mHost;
	}

	void setHost(FragmentHost host) {
		mHost = host;
	}

	/**
	 * The support fragment carried by a framework fragment of the manager, or null.
	 */
	static Fragment from(android.app.Fragment fragment) {
		return fragment instanceof FragmentHost ? ((FragmentHost) fragment).fragment() : null;
	}

	/**
	 * Unlike the library's, which throws once the fragment is active, this takes arguments at any
	 * time and passes them to an existing host.
	 */
	public void setArguments(Bundle args) {
		mArguments = args;
		if (mHost != null) {
			mHost.keepArguments(args);
		}
	}

	public Bundle getArguments() {
		return mArguments;
	}

	public FragmentActivity getActivity() {
		return mHost == null ? null : (FragmentActivity) mHost.getActivity();
	}

	public Context getContext() {
		return mHost == null ? null : mHost.getContext();
	}

	public FragmentManager getFragmentManager() {
		if (mHost == null || mHost.getFragmentManager() == null) {
			return null;
		}
		// A new wrapper on each call, so two results are never the same object, unlike the
		// library's single manager.
		return new FragmentManager(mHost.getFragmentManager());
	}

	public View getView() {
		return mHost == null ? null : mHost.getView();
	}

	public String getTag() {
		return mHost == null ? null : mHost.getTag();
	}

	public boolean isAdded() {
		return mHost != null && mHost.isAdded();
	}

	public Resources getResources() {
		return host().getResources();
	}

	public String getString(int resId) {
		return host().getString(resId);
	}

	public String getString(int resId, Object... formatArgs) {
		return host().getString(resId, formatArgs);
	}

	public void startActivity(Intent intent) {
		host().startActivity(intent);
	}

	/**
	 * Makes the view of the fragment; a fragment from a layout makes it once, for the layout.
	 */
	View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mFromLayout) {
			if (mLayoutView == null) {
				mLayoutView = onCreateView(inflater, mLayoutParent, savedInstanceState);
			}
			return mLayoutView;
		}
		return onCreateView(inflater, container, savedInstanceState);
	}

	void performStart() {
	}

	void performStop() {
		onStop();
	}

	void performDestroyView() {
		onDestroyView();
		mLayoutView = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
