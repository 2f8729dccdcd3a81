/*
 * Receives a tapped message: one overload for content, one for coupons, both given type and recipe
 * id.
 */
package ralrotra.it.miny.data;

import it.near.sdk.reactions.contentplugin.model.Content;
import it.near.sdk.reactions.couponplugin.model.Coupon;

public interface MessageObserver {
	public void onMessageTapped(Content data, int type, String recipeId);
	public void onMessageTapped(Coupon couponData, int type, String recipeId);
}
