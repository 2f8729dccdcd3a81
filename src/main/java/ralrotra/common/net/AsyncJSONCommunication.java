/*
 * Subclass of AsyncCommunication whose getContentType returns the JSON media type.
 */
package ralrotra.common.net;

public class AsyncJSONCommunication extends AsyncCommunication {
	
	@Override
	protected String getContentType() {
		return "application/json";
	}
}
