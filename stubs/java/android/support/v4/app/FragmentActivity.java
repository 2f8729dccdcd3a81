// Stand-in for the Android support library's FragmentActivity (android.support.v4.app): an Activity whose support FragmentManager wraps the framework one.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the support FragmentManager, calls {@link #onResumeFragments()} once its fragments have
 * resumed, and makes the support fragments named by &lt;fragment&gt; tags of its layouts.
 */
public class FragmentActivity extends Activity {

	private static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

	private FragmentManager mSupportFragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (mSupportFragmentManager == null) {
			// The support library's FragmentActivity keeps its own fragments apart from the
			// framework's; here the support FragmentManager only wraps the framework one, so both
			// share a single manager.
			mSupportFragmentManager = new FragmentManager(getFragmentManager());
		}
		return mSupportFragmentManager;
	}

	/**
	 * The framework resumes the fragments after onResume() and before onPostResume().
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		onResumeFragments();
	}

	/**
	 * Pops the fragment back stack, or, when it is empty, goes back as an Activity does.
	 */
	@Override
	public void onBackPressed() {
		android.app.FragmentManager fm = getFragmentManager();
		if (fm.isStateSaved() || !fm.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	/**
	 * Called when the fragments of the activity have been resumed.
	 */
	protected void onResumeFragments() {
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (!"fragment".equals(name)) {
			return super.onCreateView(parent, name, context, attrs);
		}
		String className = attrs.getAttributeValue(null, "class");
		TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
		if (className == null) {
			className = a.getString(0);
		}
		int id = a.getResourceId(1, View.NO_ID);
		String tag = a.getString(2);
		a.recycle();
		Class<?> fragmentClass;
		try {
			fragmentClass = Class.forName(className, true, getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unknown fragment class " + className, e);
		}
		if (!Fragment.class.isAssignableFrom(fragmentClass)) {
			return super.onCreateView(parent, name, context, attrs);
		}
		if (tag == null) {
			tag = "android:fragment:" + id;
		}
		// The host is looked up by tag, so a host brought back by a recreation is used again.
		Fragment fragment = Fragment.from(getFragmentManager().findFragmentByTag(tag));
		if (fragment == null) {
			try {
				fragment = (Fragment) fragmentClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Unable to instantiate fragment " + className, e);
			}
			fragment.mFromLayout = true;
			fragment.mLayoutParent = (ViewGroup) parent;
			new FragmentTransaction(getFragmentManager().beginTransaction()).add(fragment, tag)
					.commitNowAllowingStateLoss();
		} else {
			fragment.mFromLayout = true;
			fragment.mLayoutParent = (ViewGroup) parent;
		}
		View view = fragment.createView(LayoutInflater.from(context), (ViewGroup) parent, null);
		if (view == null) {
			throw new IllegalStateException("Fragment " + className + " did not create a view.");
		}
		if (id != View.NO_ID) {
			view.setId(id);
		}
		return view;
	}
}
