// Stand-in for the Android support library's FragmentTransaction (android.support.v4.app): hands on to a framework FragmentTransaction, adding the support fragments' hosts.
package android.support.v4.app;

/**
 * Wraps a framework FragmentTransaction.
 */
public class FragmentTransaction {

	public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;

	private final android.app.FragmentTransaction mTransaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		mTransaction = transaction;
	}

	/**
	 * Package-private here, while the library's add(Fragment, String) is public, so callers
	 * outside this package cannot add a fragment by tag.
	 */
	FragmentTransaction add(Fragment fragment, String tag) {
		mTransaction.add(fragment.host(), tag);
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		mTransaction.replace(containerViewId, fragment.host(), tag);
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		mTransaction.remove(fragment.host());
		return this;
	}

	public FragmentTransaction setTransition(int transit) {
		mTransaction.setTransition(transit);
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		mTransaction.addToBackStack(name);
		return this;
	}

	public int commit() {
		return mTransaction.commit();
	}

	public int commitAllowingStateLoss() {
		return mTransaction.commitAllowingStateLoss();
	}

	void commitNowAllowingStateLoss() {
		mTransaction.commitNowAllowingStateLoss();
	}
}
