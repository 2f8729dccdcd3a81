/*
 * Subclass of AsyncCommunication whose getContentType returns the form-urlencoded media type.
 */
package ralrotra.common.net;

public class AsyncSimpleTypeCommunication extends AsyncCommunication {
	
	@Override
	protected String getContentType() {
	    return "application/x-www-form-urlencoded";
	}
}
