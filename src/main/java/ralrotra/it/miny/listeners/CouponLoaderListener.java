/*
 * Callback interface for loading coupons, receiving an ArrayList of Coupon objects or an error
 * message.
 */
package ralrotra.it.miny.listeners;

import it.near.sdk.reactions.couponplugin.model.Coupon;

import java.util.ArrayList;

public interface CouponLoaderListener {

	public void onDataLoaded(ArrayList<Coupon> data);
	public void onLoadingError(String message);
}
