// Stand-in for the Android support library's DialogFragment (android.support.v4.app): a support Fragment that shows its view in a Dialog when it is shown rather than placed in a container.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Added with {@link #show(FragmentManager, String)} (no container), it makes a Dialog with
 * {@link #onCreateDialog(Bundle)}, puts its view in it, shows it while started and is removed
 * when the dialog goes away. Placed in a container by a transaction, it is a plain fragment.
 */
public class DialogFragment extends Fragment {

	private Dialog mDialog;
	private boolean mShowsDialog;
	private boolean mViewDestroyed;
	private boolean mDismissed;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	public void show(FragmentManager manager, String tag) {
		mDismissed = false;
		manager.beginTransaction().add(this, tag).commit();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (isAdded()) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shown by show(): the host has no container view.
		mShowsDialog = host().getId() == 0;
		if (!mShowsDialog) {
			return super.createView(inflater, container, savedInstanceState);
		}
		mDialog = onCreateDialog(savedInstanceState);
		return super.createView(LayoutInflater.from(mDialog.getContext()), null, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!mShowsDialog || mDialog == null) {
			return;
		}
		View view = getView();
		if (view != null) {
			// Unlike the library's, no saved dialog state is restored, no cancel listener is set,
			// and a view that already has a parent is not refused.
			mDialog.setContentView(view);
		}
		mDialog.setOwnerActivity(getActivity());
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!mViewDestroyed) {
					dismiss();
				}
			}
		});
	}

	@Override
	void performStart() {
		super.performStart();
		if (mDialog != null) {
			mViewDestroyed = false;
			mDialog.show();
		}
	}

	@Override
	void performStop() {
		super.performStop();
		if (mDialog != null) {
			mDialog.hide();
		}
	}

	@Override
	void performDestroyView() {
		super.performDestroyView();
		if (mDialog != null) {
			mViewDestroyed = true;
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
