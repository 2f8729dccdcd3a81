/*
 * Callback contract for loading RegisterOptionalInfo data, receiving that object or an error
 * message.
 */
package ralrotra.it.miny.listeners;

import ralrotra.it.miny.pojos.RegisterOptionalInfo;

public abstract class RegisterOptionalInfoLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(RegisterOptionalInfo data);
}
