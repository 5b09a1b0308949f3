/*
 * Gson model for one server endpoint, with port and load read as long values.
 */
package org.o.r.g.model;

import com.google.gson.annotations.SerializedName;

public class Server {
    @SerializedName("ip")
    public String ip;
    @SerializedName("port")
    public long port;
    @SerializedName("load")
    public long load;
    @SerializedName("proto")
    public String protocol;
}
