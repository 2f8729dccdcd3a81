/*
 * Abstract pair of callbacks for Bluetooth being switched on or off.
 */
package ralrotra.common.connectivity;

public abstract class OnBluetoothEventsListener {
	public abstract void onBluetoothOn();
	public abstract void onBluetoothOff();
}
