/*
 * Gson model for one region with its server list read from the key server; vip defaults to false
 * and id to an empty string.
 */
package org.o.r.g.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Region {

    @SerializedName("country")
    public String country;
    @SerializedName("name")
    public String name;
    @SerializedName("server")
    public List<Server> servers;
    @SerializedName("vip")
    public boolean vip = false;
    @SerializedName("id")
    public String id = "";
}
