package ralrotra.common.push;

/**
 * Callback for push registration: exactly one of the two methods reports the outcome.
 */
public abstract class OnPushInitListener {
	/**
	 * Push registrazione avvenuta con successo, push ID ottenuto
	 * @param _id push ID
	 */
	public abstract void onGotId(String _id);
	
	/**
	 * Push registrazione fallita
	 */
	public abstract void onPushRegError();
}
