/*
 * Gson-mapped resource holding a numeric value under JSON key time and a string under key what.
 */
package it.near.sdk.utils.timestamp;

import com.google.gson.annotations.SerializedName;

import it.near.sdk.morpheusnear.Resource;

public class CacheTimestamp extends Resource {
    @SerializedName("time")
    public Number time;
    @SerializedName("what")
    public String what;
}
