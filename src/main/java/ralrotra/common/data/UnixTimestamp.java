/*
 * Current time in whole seconds since the epoch, with the milliseconds truncated.
 */
package ralrotra.common.data;

public class UnixTimestamp {

	public static long now(){
		return System.currentTimeMillis()/1000;
	}
}
