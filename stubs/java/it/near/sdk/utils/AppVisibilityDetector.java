// Stand-in for the NearIt SDK (it.near.sdk.utils): whether an activity of the app is resumed (NearItManager keeps it
// up to date through the Application's activity callbacks once it has found the Application).
package it.near.sdk.utils;

public class AppVisibilityDetector {
	public static boolean sIsForeground = false;
}
