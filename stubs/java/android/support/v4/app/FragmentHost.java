// Stand-in for the Android support library's fragment machinery (android.support.v4.app): the framework fragment that carries one support Fragment and hands it every callback.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lives in the framework FragmentManager in place of a support {@link Fragment}. Its arguments
 * keep the class and the arguments of that fragment, so that the framework can bring both back
 * when it recreates the activity.
 */
public class FragmentHost extends android.app.Fragment {

	private static final String KEY_CLASS = "android.support.v4.app.Fragment:class";
	private static final String KEY_ARGUMENTS = "android.support.v4.app.Fragment:arguments";

	private Fragment mFragment;

	public FragmentHost() {
	}

	void attach(Fragment fragment) {
		mFragment = fragment;
		Bundle args = new Bundle();
		args.putString(KEY_CLASS, fragment.getClass().getName());
		args.putBundle(KEY_ARGUMENTS, fragment.getArguments());
		setArguments(args);
	}

	void keepArguments(Bundle fragmentArgs) {
		getArguments().putBundle(KEY_ARGUMENTS, fragmentArgs);
	}

	/**
	 * The carried fragment; after a recreation by the framework, it is made again from the
	 * arguments.
	 */
	Fragment fragment() {
		if (mFragment == null && getArguments() != null) {
			String className = getArguments().getString(KEY_CLASS);
			try {
				Fragment fragment = (Fragment) Class.forName(className, true, getClass().getClassLoader())
						.getDeclaredConstructor().newInstance();
				fragment.setArguments(getArguments().getBundle(KEY_ARGUMENTS));
				fragment.setHost(this);
				mFragment = fragment;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Unable to instantiate fragment " + className, e);
			}
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return fragment().createView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fragment().onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragment().onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		fragment().onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		fragment().performStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		fragment().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		fragment().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		fragment().performStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fragment().performDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fragment().onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		fragment().onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fragment().onSaveInstanceState(outState);
	}
}
