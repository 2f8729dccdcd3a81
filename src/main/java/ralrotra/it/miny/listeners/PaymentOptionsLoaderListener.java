/*
 * Callback contract for loading payment options, receiving the PaymentOption list or an error
 * message.
 */
package ralrotra.it.miny.listeners;

import java.util.List;

import ralrotra.it.miny.pojos.PaymentOption;

public abstract class PaymentOptionsLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(List<PaymentOption> data);
}
