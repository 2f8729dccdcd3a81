/*
 * Builds an AlertDialog from two string resource ids that newInstance keeps in the fragment
 * arguments. The dialog can therefore be rebuilt from those arguments when the fragment is
 * recreated.
 */
package ralrotra.it.miny.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog shown on the home page once an order is placed: a title, a message and OK.
 */
public class OrderCompletedDialog extends DialogFragment {

	private static final String TAG = "OrderCompletedDialog";
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";

	/**
	 * Both ids must name string resources, since getString throws for an unknown id when the
	 * dialog is created.
	 */
	public static OrderCompletedDialog newInstance(int titleRes, int messageRes) {
		OrderCompletedDialog dialog = new OrderCompletedDialog();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleRes);
		args.putInt(MESSAGE, messageRes);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(getArguments().getInt(TITLE)))
				.setMessage(getString(getArguments().getInt(MESSAGE)))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses through the fragment, so the fragment is removed along with
						// the dialog.
						dismiss();
					}
				})
				.create();
	}
}
