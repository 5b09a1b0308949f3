/*
 * Gathers a snapshot of device, app and session state to send as JSON. fromContext reads the
 * Android ID, API level, package info, locale, installer package and active network type from
 * system services. It takes VIP status, the VPN connection flag, the af status and the IP country
 * from app-wide singletons. toJson then serializes the object with GsonParser. Each call builds a
 * fresh object, so the values reflect the moment it runs.
 */
package org.o.r.g.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cc.vpn.App;
import com.cc.vpn.jni.JniLibUtils;
import com.google.gson.annotations.SerializedName;

import org.o.r.g.config.ConfigManager;
import org.o.r.g.json.GsonParser;
import org.o.r.g.log.Logger;
import org.o.r.g.prefs.AppPrefs;
import org.o.r.g.vip.VipStatus;

public class DeviceParams {

    @SerializedName("uuid")
    public String deviceId;
    @SerializedName("osVersion")
    public int osVersion;
    @SerializedName("sdkVersion")
    public int sdkVersion;
    @SerializedName("appVersion")
    public int appVersion;
    @SerializedName("packgeName")
    public String packageName;
    @SerializedName("installTime")
    public long installTime;
    @SerializedName("Language")
    public String language;
    @SerializedName("networkType")
    public String networkType;
    @SerializedName("af_status")
    public String afStatus = "";
    //安装来源，取不到时为 "none"
    @SerializedName("installer")
    public String installer = "";

    @SerializedName("connected")
    public boolean connected=false;
    @SerializedName("country")
    public String country = "";
    @SerializedName("vip")
    public boolean vip = false;

    @SerializedName("xaxa")
    public String extraData = "";

    public static DeviceParams fromContext(Context context) {
        DeviceParams params = new DeviceParams();
        // The ternaries only copy the boolean results of the VIP and VPN-connection checks.
        params.vip = VipStatus.Companion.isVip()? true : false;
        params.connected = App.Companion.getVpnConnected()? true:false;
        params.afStatus = ConfigManager.Companion.getInstance(context).getAfStatus();
        params.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Both fields receive the same API level value.
        params.sdkVersion = params.osVersion = Build.VERSION.SDK_INT;
        params.country = AppPrefs.Companion.getInstance(context).getIpCountry();
        params.extraData = JniLibUtils.a(context);
        // If the package lookup fails, the stack trace is printed and installTime, appVersion and
        // packageName keep 0, 0 and null. The remaining fields are still filled.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.installTime = info.firstInstallTime;
            Logger.log("first_time", params.installTime+"");
            params.appVersion = info.versionCode;
            params.packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the language code of the primary locale is sent, such as en for an English locale.
        params.language = context.getResources().getConfiguration().locale.getLanguage();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        PackageManager packageManager=context.getPackageManager();
        String installer=packageManager.getInstallerPackageName(context.getPackageName());
        params.installer=TextUtils.isEmpty(installer)?"none":installer;
        Log.e("ApiParams", "installer : " + params.installer);
        // networkType holds the ConnectivityManager type constant as a decimal string, or unknow
        // when there is no active network.
        if (connectivityManager.getActiveNetworkInfo()!=null){
            params.networkType = connectivityManager.getActiveNetworkInfo().getType()+"";
        }else{
            params.networkType="unknow";
        }
        return params;
    }

    /**
     * Keys in the output come from the SerializedName values, not the Java field names.
     */
    public String toJson(){
        return new GsonParser().toJson(this);
    }
}
