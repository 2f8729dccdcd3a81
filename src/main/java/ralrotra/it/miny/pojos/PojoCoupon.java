/*
 * Declares no fields or methods, so instances carry no data.
 */
package ralrotra.it.miny.pojos;

public class PojoCoupon {

}
