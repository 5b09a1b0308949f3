/*
 * Gson model for user info: country, a first-launch flag read from bFirst, and a showTime number,
 * all defaulted.
 */
package org.o.r.g.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("userCountry")
    public String userCountry="";
    //是否第一次
    @SerializedName("bFirst")
    public boolean firstLaunch=false;
    @SerializedName("showTime")
    public long showTime=0;


}
