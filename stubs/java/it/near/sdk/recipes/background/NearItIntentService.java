// Stand-in for the NearIt SDK (it.near.sdk.recipes.background): the IntentService that the app's push service extends.
package it.near.sdk.recipes.background;

import android.app.IntentService;

public abstract class NearItIntentService extends IntentService {
	public NearItIntentService() {
		super("NearItIntentService");
	}
}
