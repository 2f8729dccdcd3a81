// Stand-in for the Android support library's FragmentManager (android.support.v4.app): hands on to the activity's framework FragmentManager, which holds the support fragments' hosts.
package android.support.v4.app;

/**
 * Wraps a framework FragmentManager; the fragments it finds are the support fragments carried by
 * its {@link FragmentHost}s.
 */
public class FragmentManager {

	final android.app.FragmentManager mManager;

	FragmentManager(android.app.FragmentManager manager) {
		mManager = manager;
	}

	/**
	 * An entry of the back stack.
	 */
	public interface BackStackEntry {
		String getName();
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(mManager.beginTransaction());
	}

	public Fragment findFragmentById(int id) {
		return Fragment.from(mManager.findFragmentById(id));
	}

	public Fragment findFragmentByTag(String tag) {
		return Fragment.from(mManager.findFragmentByTag(tag));
	}

	public int getBackStackEntryCount() {
		return mManager.getBackStackEntryCount();
	}

	/**
	 * Each call returns a new wrapper, unlike the support library, which returns the stored entry.
	 */
	public BackStackEntry getBackStackEntryAt(int index) {
		final android.app.FragmentManager.BackStackEntry entry = mManager.getBackStackEntryAt(index);
		return new BackStackEntry() {
			@Override
			public String getName() {
				return entry.getName();
			}
		};
	}

	public void popBackStack() {
		mManager.popBackStack();
	}
}
