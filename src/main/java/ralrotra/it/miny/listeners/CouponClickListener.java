/*
 * Callback interface that receives the Coupon object a click refers to.
 */
package ralrotra.it.miny.listeners;

import it.near.sdk.reactions.couponplugin.model.Coupon;

public interface CouponClickListener {

	public void onCouponClick(Coupon coupon);
}
