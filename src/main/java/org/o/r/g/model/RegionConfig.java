/*
 * Top-level Gson model grouping paid and free region lists, credentials under key a, a
 * RemoteConfig under key r, and user info.
 */
package org.o.r.g.model;

import com.google.gson.annotations.SerializedName;

import org.o.r.g.ads2.RemoteConfig;

import java.util.List;

public class RegionConfig {
    @SerializedName("region")
    public List<Region> regions;
    @SerializedName("freeRegion")
    public List<Region> freeRegions;
    @SerializedName("a")
    public Credentials credentials;
    @SerializedName("r")
    public RemoteConfig extra;
    @SerializedName("info")
    public UserInfo info;
}
