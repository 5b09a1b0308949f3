/*
 * Gson model mapping the JSON keys u, p and r to three string fields.
 */
package org.o.r.g.model;

import com.google.gson.annotations.SerializedName;

public class Credentials {
    @SerializedName("u")
    public String username;
    @SerializedName("p")
    public String password;
    @SerializedName("r")
    public String remoteId;
}
