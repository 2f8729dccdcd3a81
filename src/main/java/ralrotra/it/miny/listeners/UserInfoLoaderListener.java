/*
 * Callback contract for loading user info, receiving a User object or an error message.
 */
package ralrotra.it.miny.listeners;

import ralrotra.it.miny.pojos.User;

public abstract class UserInfoLoaderListener {

	public abstract void onLoadingError(String message);
	public abstract void onDataLoaded(User data);
}
