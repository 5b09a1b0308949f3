/*
 * Holds the top-level remote settings that Gson fills from JSON: ad flags and timings, the nested
 * AdInfo under the key adinfo, and the update dialog's text, link and options. Each field starts
 * with a default. When Gson builds the object through its no-argument constructor, any key missing
 * from the JSON leaves that default in place.
 */
package org.o.r.g.ads2;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.o.r.g.model.UpdateDialogConfig;

public class RemoteConfig {
    @Expose
    @SerializedName("adinfo")
    public AdInfo adInfo = new AdInfo();
    /**
     * The JSON key is alreadClickNoShow, without the y.
     */
    @Expose
    @SerializedName("alreadClickNoShow")
    public boolean alreadyClickNoShow = true;
    @Expose
    @SerializedName("alreadyClickNoShowTime")
    public long alreadyClickNoShowTime = 10800000;
    @Expose
    @SerializedName("autoLoadNext")
    public boolean autoLoadNext = false;
    @Expose
    @SerializedName("bSkipViewShow")
    public boolean bSkipViewShow = false;
    @Expose
    @SerializedName("disallow_bt")
    public boolean disallowBt = false;
    @Expose
    @SerializedName("homeBannerShow")
    public boolean homeBannerShow = false;
    @Expose
    @SerializedName("loadAdmob")
    public boolean loadAdmob = true;
    @Expose
    @SerializedName("noAdTime")
    public long noAdTime = 0;
    @Expose
    @SerializedName("splashAdBack")
    public boolean splashAdBack = true;
    @Expose
    @SerializedName("splashWaitCount")
    public int splashWaitCount = 20;
    @Expose
    @SerializedName("updateContent")
    public String updateContent = "";
    /**
     * Boxed rather than primitive, so unlike the other flags this field can hold null.
     */
    @Expose
    @SerializedName("updateDialogCancelable")
    public Boolean updateDialogCancelable = Boolean.TRUE;
    /**
     * Has no default, so it stays null unless the JSON supplies updateInfo.
     */
    @Nullable
    @Expose
    @SerializedName("updateInfo")
    public UpdateDialogConfig updateInfo;
    @Expose
    @SerializedName("updateTitle")
    public String updateTitle = "";
    @Expose
    @SerializedName("updateUrl")
    public String updateUrl = "";
    @Expose
    @SerializedName("updateUseFrb")
    public boolean updateUseFrb = true;
    /**
     * Separate from AdInfo.splashNative: this field reads splash_native at the top level and that
     * one reads it inside adinfo. Their defaults also differ, false here and true there.
     */
    @Expose
    @SerializedName("splash_native")
    public boolean splashNative = false;

    @Override
    public String toString() {
        return "Result{homeBannerShow=" + this.homeBannerShow + ", noAdTime=" + this.noAdTime + ", splashWaitCount=" + this.splashWaitCount + ", splashAdBack=" + this.splashAdBack + ", splash_native=" + this.splashNative + ", disallow_bt=" + this.disallowBt + ", updateUrl='" + this.updateUrl + '\'' + ", updateContent='" + this.updateContent + '\'' + ", updateTitle='" + this.updateTitle + '\'' + ", updateDialogCancelable=" + this.updateDialogCancelable + ", loadAdmob=" + this.loadAdmob + ", adinfo=" + this.adInfo + ", alreadClickNoShow=" + this.alreadyClickNoShow + ", alreadyClickNoShowTime=" + this.alreadyClickNoShowTime + ", bSkipViewShow=" + this.bSkipViewShow + ", autoLoadNext=" + this.autoLoadNext + '}';
    }
}
