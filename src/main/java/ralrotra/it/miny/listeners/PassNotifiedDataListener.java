/*
 * Callback interface receiving a PassNotifiedData result or an error message.
 */
package ralrotra.it.miny.listeners;

import ralrotra.it.miny.pojos.PassNotifiedData;

public interface PassNotifiedDataListener {

	public void onResult(PassNotifiedData result);
	public void onError(String message);
}
