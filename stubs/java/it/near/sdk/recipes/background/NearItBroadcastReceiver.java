// Stand-in for the NearIt SDK (it.near.sdk.recipes.background): the wakeful receiver of the NearIt push and geo
// broadcasts, which the app's receiver extends to start its own service.
package it.near.sdk.recipes.background;

import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class NearItBroadcastReceiver extends WakefulBroadcastReceiver {
}
