package ralrotra.it.miny.data;

/**
 * Plain data holder for the push of a stored notification.
 */
public class Push {

	/**
	 * Null until setMessage is called; nothing here checks it.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
