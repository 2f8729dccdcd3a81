package ralrotra.common.ui;

/**
 * Checked exception for a lookup that found nothing (a cart row, an app able to navigate).
 */
public class NotFoundException extends Exception {

	/**
	 * Neither constructor takes a cause, so only a message travels with it.
	 */
	public NotFoundException() {
		super();
	}

	public NotFoundException(String message) {
		super(message);
	}
}
