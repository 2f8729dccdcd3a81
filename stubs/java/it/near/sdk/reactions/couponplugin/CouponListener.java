// Stand-in for the NearIt SDK (it.near.sdk.reactions.couponplugin): the answer to NearItManager.getCoupons.
package it.near.sdk.reactions.couponplugin;

import java.util.List;

import it.near.sdk.reactions.couponplugin.model.Coupon;

public interface CouponListener {
	void onCouponsDownloaded(List<Coupon> coupons);

	void onCouponDownloadError(String error);
}
