package ralrotra.it.miny.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import ralrotra.common.ui.ULog;

/**
 * Asks in turn for what the beacon radar needs: the fine location permission, location services
 * turned on, Bluetooth turned on. Each step is asked once; a step left unmet, or back, ends the
 * screen. It always finishes, with RESULT_OK only when all three are on
 * (HeaderButtonsActivity.arePermissionsGranted).
 */
public class PermissionsActivity extends Activity {

	private static final String TAG = "PermissionsActivity";
	private static final String STEP = "step";
	private static final int STEP_PERMISSION = 1;
	private static final int STEP_LOCATION = 2;
	private static final int STEP_BLUETOOTH = 3;

	/**
	 * The step being asked, 0 before the first one.
	 */
	private int step = 0;

	public static Intent createIntent(Context context) {
		return new Intent(context, PermissionsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// an answer to the step already asked is on its way
			step = savedInstanceState.getInt(STEP);
		} else {
			nextStep();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated screen knows which answer it is waiting for.
		outState.putInt(STEP, step);
	}

	/**
	 * Asks the first step after the current one that is not met yet, or finishes.
	 */
	private void nextStep() {
		// The step < X guards make step only grow, so no step is asked twice, even when it is
		// still unmet.
		if (step < STEP_PERMISSION && !hasLocationPermission()) {
			step = STEP_PERMISSION;
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, STEP_PERMISSION);
		} else if (step < STEP_LOCATION && !isLocationEnabled()) {
			step = STEP_LOCATION;
			ask(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), STEP_LOCATION);
		} else if (step < STEP_BLUETOOTH && !isBluetoothEnabled()) {
			step = STEP_BLUETOOTH;
			ask(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), STEP_BLUETOOTH);
		} else {
			done();
		}
	}

	private void ask(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException | SecurityException e) {
			ULog.e(TAG, "can't ask " + intent.getAction(), e);
			done();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes are ignored.
		if (requestCode != STEP_PERMISSION)
			return;
		// grantResults is not read. The permission is checked again, which also covers the empty
		// arrays of an interrupted request.
		if (hasLocationPermission())
			nextStep();
		else
			done();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings screen answers RESULT_CANCELED whatever the user did: look at the state.
		if (requestCode == STEP_LOCATION && isLocationEnabled())
			nextStep();
		else if (requestCode == STEP_BLUETOOTH && isBluetoothEnabled())
			nextStep();
		else
			done();
	}

	@Override
	public void onBackPressed() {
		// Returns cancelled even when all three are already on.
		setResult(RESULT_CANCELED);
		finish();
	}

	private void done() {
		// The result follows HeaderButtonsActivity.arePermissionsGranted, not the answers to the
		// steps just asked.
		setResult(HeaderButtonsActivity.arePermissionsGranted(this) ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean hasLocationPermission() {
		return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isLocationEnabled() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Either GPS or network location counts as on.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without a Bluetooth adapter counts as off.
		return adapter != null && adapter.isEnabled();
	}
}
