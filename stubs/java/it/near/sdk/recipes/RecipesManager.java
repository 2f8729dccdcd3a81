// Stand-in for the NearIt SDK (it.near.sdk.recipes): sends recipe trackings to the NearIt server stand-in
// (POST <base>trackings, see NearItManager).
package it.near.sdk.recipes;

import org.json.JSONException;
import org.json.JSONObject;

import it.near.sdk.NearItManager;
import it.near.sdk.trackings.TrackingInfo;

public class RecipesManager {
	private final NearItManager manager;

	public RecipesManager(NearItManager manager) {
		this.manager = manager;
	}

	public void sendTracking(TrackingInfo trackingInfo, String event) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("recipe_id", trackingInfo.recipeId);
		body.put("event", event);
		body.put("profile_id", manager.getProfileId() != null ? manager.getProfileId() : JSONObject.NULL);
		manager.post("trackings", body.toString(), null);
	}
}
