/*
 * Describes the ad setup that Gson maps from the adinfo JSON object: on/off flags, single id
 * strings, native style numbers and one AdUnit per slot. Each default AdUnit wraps a static AdId
 * list that the static block fills once at class load, so the splash interstitial, result
 * interstitial and app-open lists hold three ids each and the native lists hold one. Every AdInfo
 * built with these defaults shares the same list objects, so a change made to a default list
 * through one instance shows in all the others.
 */
package org.o.r.g.ads2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {
    public static List<AdId> appOpenIds = new ArrayList();
    @Expose
    @SerializedName("appOpenAdUnit")
    public AdUnit appOpenAdUnit = new AdUnit(appOpenIds);
    @Expose
    @SerializedName("appId")
    public String appId = "";
    @Expose
    @SerializedName("app_open_ad")
    public boolean appOpenAd = true;
    @Expose
    @SerializedName("homeBannerId")
    public String homeBannerId = "";
    /**
     * The JSON key is inLoadingback, with a lower-case b.
     */
    @Expose
    @SerializedName("inLoadingback")
    public boolean inLoadingBack = false;
    @Expose
    @SerializedName("load_connect_ad")
    public boolean loadConnectAd = false;
    @Expose
    @SerializedName("resultCardNativeId")
    public String resultCardNativeId = "";
    /**
     * This initializer reads resultCardNativeIds, which is declared further down; that works
     * because static fields are set at class load, before any constructor runs this line.
     */
    @Expose
    @SerializedName("resultCardNativeUnit")
    public AdUnit resultCardNativeUnit = new AdUnit(resultCardNativeIds);
    public static List<AdId> resultCardNativeIds = new ArrayList();
    @Expose
    @SerializedName("resultInId")
    public String resultInId = "";
    @Expose
    @SerializedName("resultInUnit")
    public AdUnit resultInUnit = new AdUnit(resultInIds);
    public static List<AdId> resultInIds = new ArrayList();
    @Expose
    @SerializedName("result_in")
    public boolean resultIn = false;
    @Expose
    @SerializedName("resultNativeBack")
    public boolean resultNativeBack = true;
    @Expose
    @SerializedName("resultNativeId")
    public String resultNativeId = "";
    @Expose
    @SerializedName("resultNativeStyle")
    public int resultNativeStyle = 1;
    @Expose
    @SerializedName("resultNativeUnit")
    public AdUnit resultNativeUnit = new AdUnit(resultNativeIds);
    public static List<AdId> resultNativeIds = new ArrayList();
    @Expose
    @SerializedName("splashInId")
    public String splashInId = "";
    @Expose
    @SerializedName("splashInUnit")
    public AdUnit splashInUnit = new AdUnit(splashInIds);
    public static List<AdId> splashInIds = new ArrayList();
    @Expose
    @SerializedName("splash_in")
    public boolean splashIn = false;
    @Expose
    @SerializedName("splashNativeBack")
    public boolean splashNativeBack = false;
    /**
     * The JSON key is spalshNativeId, so incoming data must use that spelling to reach this field.
     */
    @Expose
    @SerializedName("spalshNativeId")
    public String splashNativeId = "";
    @Expose
    @SerializedName("splashNativeStyle")
    public int splashNativeStyle = 1;
    @Expose
    @SerializedName("splashNativeUnit")
    public AdUnit splashNativeUnit = new AdUnit(splashNativeIds);
    public static List<AdId> splashNativeIds = new ArrayList();
    @Expose
    @SerializedName("splash_native")
    public boolean splashNative = true;
    @Expose
    @SerializedName("result_native")
    public boolean resultNative = true;

    @Override
    public String toString() {
        // Labels most values with their JSON keys and appends each AdUnit through AdUnit.toString,
        // which lists its AdId entries.
        return "Adinfo{appId='" + this.appId + '\'' + ", spalshNativeId='" + this.splashNativeId + '\'' + ", homeBannerId='" + this.homeBannerId + '\'' + ", resultNativeId='" + this.resultNativeId + '\'' + ", resultCardNativeId='" + this.resultCardNativeId + '\'' + ", splashInId='" + this.splashInId + '\'' + ", resultInId='" + this.resultInId + '\'' + ", splashNativeStyle=" + this.splashNativeStyle + ", resultNativeStyle=" + this.resultNativeStyle + ", splashNativeBack=" + this.splashNativeBack + ", resultNativeBack=" + this.resultNativeBack + ", inLoadingback=" + this.inLoadingBack + ", splash_in=" + this.splashIn + ", result_in=" + this.resultIn + ", splash_native=" + this.splashNative + ", result_native=" + this.resultNative + ", load_connect_ad=" + this.loadConnectAd + ", app_open_ad=" + this.appOpenAd + ", splashNativeUnit=" + this.splashNativeUnit + ", resultNativeUnit=" + this.resultNativeUnit + ", resultCardNativeUnit=" + this.resultCardNativeUnit + ", splashInUnit=" + this.splashInUnit + ", resultInUnit=" + this.resultInUnit + ", appOpenAdUnit=" + this.appOpenAdUnit + '}';
    }

    static {
        // Runs once at class load, after every static field initialiser. It leaves splashInIds,
        // for example, as SPLASH_IN_ID_1, _2 and _3 with priorities 1, 2 and 3, in that order.
        splashNativeIds.add(new AdId(AdIds.SPLASH_NATIVE_ID, 1));
        resultNativeIds.add(new AdId(AdIds.RESULT_NATIVE_ID, 1));
        resultCardNativeIds.add(new AdId(AdIds.RESULT_CARD_NATIVE_ID, 1));
        splashInIds.add(new AdId(AdIds.SPLASH_IN_ID_1, 1));
        splashInIds.add(new AdId(AdIds.SPLASH_IN_ID_2, 2));
        splashInIds.add(new AdId(AdIds.SPLASH_IN_ID_3, 3));
        resultInIds.add(new AdId(AdIds.RESULT_IN_ID_1, 1));
        resultInIds.add(new AdId(AdIds.RESULT_IN_ID_2, 2));
        resultInIds.add(new AdId(AdIds.RESULT_IN_ID_3, 3));
        appOpenIds.add(new AdId(AdIds.APP_OPEN_ID_1, 1));
        appOpenIds.add(new AdId(AdIds.APP_OPEN_ID_2, 2));
        appOpenIds.add(new AdId(AdIds.APP_OPEN_ID_3, 3));
    }
}
