// Stand-in for Crashlytics (com.crashlytics.android): plain, a kit that only gets logged by Fabric.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Has none of the library's static logging calls, such as logException.
 */
public class Crashlytics extends Kit {
}
