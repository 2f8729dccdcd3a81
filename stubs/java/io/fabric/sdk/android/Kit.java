// Stand-in for Fabric (io.fabric.sdk.android): the base of the kits given to Fabric.with.
package io.fabric.sdk.android;

/**
 * This Kit declares nothing. Fabric's Kit makes subclasses define getVersion, getIdentifier and
 * doInBackground.
 */
public abstract class Kit {
}
