// Stand-in for the NearIt SDK (it.near.sdk.morpheusnear): the base of its JSON resources (CacheTimestamp extends it).
package it.near.sdk.morpheusnear;

public class Resource {
	public Resource() {
	}
}
