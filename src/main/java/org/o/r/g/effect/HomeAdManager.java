/*
 * Decides which cached ad to show on the home screen and keeps the result and splash slots loaded.
 * showHomeAd checks consent, the global ad switch, the adShown flag and two app-open lifecycle
 * flags. It then tries a cached result ad, then a cached splash ad, and if neither is ready it
 * starts a splash load for later. The static adShown flag is shared by all calls: it is set true
 * whenever something is shown and cleared when a show is refused. Loads go through AdManager,
 * either as a bare request or wrapped with a listener in an AdLoadRequest, and each one reads the
 * remote config when it runs.
 */
package org.o.r.g.effect;

import androidx.appcompat.app.AppCompatActivity;

import com.cc.goo.AdManager;
import com.cc.vpn.App;
import com.cc.vpn.AppKt;
import com.cc.vpn.ad.AdConfig;
import com.cc.vpn.ui.activity.ad.AdmobHomeNativeAdActivity;
import com.cc.vpn.ui.activity.ad.AdmobResultNativeAdActivity;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.ads2.AdUnit;
import org.o.r.g.ads2.RemoteConfig;
import org.o.r.g.config.ConfigProvider;
import org.o.r.g.consent.ConsentManager;
import org.valmedex.nativead.InterstitialHolder;
import org.o.r.g.listener.ExitAdListener;
import org.o.r.g.listener.FallbackAdListener;
import org.o.r.g.listener.GenericAdListener;
import org.o.r.g.listener.HomeAdListener;
import org.o.r.g.listener.NativeAdListener;
import org.o.r.g.listener.ResultAdListener;
import org.o.r.g.listener.SplashAdListener;
import org.o.r.g.log.Logger;
import org.o.r.g.request.AdLoadRequest;
import org.o.r.g.request.AdRequest2;

public final class HomeAdManager {
   /**
    * Becomes true once tryShowResultAd or tryShowSplashAd shows something, and blocks further
    * shows until a refused showHomeAd call or setAdShown clears it.
    */
   private static boolean adShown;

   /**
    * Resolved once at class load; the config is read from the running application on each call.
    */
   @NotNull
   private static final App app = App.Companion.getApplication();

   public static final boolean getAdShown() {
      return adShown;
   }

   @NotNull
   public static final App getApp() {
      return app;
   }

   /**
    * Prefers the splash interstitial: when both adInfo.splashIn and adInfo.splashNative are on,
    * only the interstitial loads. Returns false when ads are off or neither flag is set.
    */
   public static final boolean loadSplashAd() {
      if (!AdConfig.shouldShowAd()) {
         return false;
      } else {
         RemoteConfig config = ConfigProvider.ConfigManager.getInstance(App.Companion.getApplication()).getConfig();
         if (config.adInfo.splashIn) {
            return loadSplashInAd(config);
         } else {
            return config.adInfo.splashNative ? loadSplashNativeAd() : false;
         }
      }
   }

   /**
    * Issues a load without checking the cache first, unlike loadResultInAd. The request ends with
    * autoReload true from the mask, and its unit is set again from the passed config.
    */
   private static final boolean loadSplashInAd(RemoteConfig config) {
      AdManager adManager = AdManager.Companion.getInstance(app);
      AdRequest2 req = AdRequestFactory.createSplashInRequest$default(false, 1, null);
      AdUnit unit = config.adInfo.splashInUnit;
      req.setAdUnit(unit);
      return adManager.loadAd(req);
   }

   private static final boolean loadSplashNativeAd() {
      ConfigProvider.ConfigManager.getInstance(App.Companion.getApplication()).getConfig();
      SplashAdListener listener = new SplashAdListener();
      AdLoadRequest req = new AdLoadRequest(AdRequestFactory.createSplashNativeRequest$default(false, 1, null), listener);
      // Returns true once the request is handed to AdManager, whatever the outcome of the load.
      AdManager.Companion.getInstance(app).loadWithInfo(req);
      return true;
   }

   /**
    * The result card loads whenever ads are on, with no config flag, while the result interstitial
    * and native loads follow their own adInfo flags. Returns false on every path, so callers
    * cannot tell from it whether anything loaded.
    */
   public static final boolean preloadResultAds() {
      if (!AdConfig.shouldShowAd()) {
         return false;
      } else {
         AdLoadRequest req = new AdLoadRequest(AdRequestFactory.createResultCardRequest$default(false, 1, null), new GenericAdListener());
         AdManager.Companion.getInstance(app).loadWithInfo(req);
         RemoteConfig config = ConfigProvider.ConfigManager.getInstance(App.Companion.getApplication()).getConfig();
         if (config.adInfo.resultIn) {
            loadResultInAd();
         }

         if (config.adInfo.resultNative) {
            loadResultNativeAd();
         }

         return false;
      }
   }

   public static final boolean loadResultInAd() {
      // Loads only when no result interstitial is cached and returns the result of loadAd. A
      // cached ad gives false without a load. The lookup and the load each build their own
      // request.
      return !AdManager.Companion.getInstance(app).hasCachedAd(AdRequestFactory.createResultInRequest$default(false, 1, null)) ? AdManager.Companion.getInstance(app).loadAd(AdRequestFactory.createResultInRequest$default(false, 1, null)) : false;
   }

   /**
    * Returns true only when a new load is handed to AdManager. Returns false when the top-level
    * flag is off or a result native is already cached.
    */
   public static final boolean loadResultNativeAd() {
      RemoteConfig config = ConfigProvider.ConfigManager.getInstance(App.Companion.getApplication()).getConfig();
      // Reads config.splashNative, the same flag tryShowResultAd checks before showing a cached
      // result native.
      if (!config.splashNative) {
         return false;
      } else if (AdManager.Companion.getInstance(app).hasCachedAd(AdRequestFactory.createResultNativeRequest$default(false, 1, null))) {
         return false;
      } else {
         // 按样式创建的监听器不会被使用，实际加载固定使用 SplashAdListener
         switch (config.adInfo.resultNativeStyle) {
            case 1:
               new FallbackAdListener();
               break;
            case 2:
               new SplashAdListener();
               break;
            case 3:
               new ResultAdListener();
               break;
            case 4:
               new HomeAdListener();
               break;
            case 5:
               new ExitAdListener();
               break;
            case 6:
               new NativeAdListener();
               break;
            default:
               new FallbackAdListener();
               break;
         }

         AdLoadRequest req = new AdLoadRequest(AdRequestFactory.createResultNativeRequest$default(false, 1, null), new SplashAdListener());
         AdManager.Companion.getInstance(app).loadWithInfo(req);
         return true;
      }
   }

   public static final void setAdShown(boolean shown) {
      adShown = shown;
   }

   public static final boolean showHomeAd(@NotNull AppCompatActivity activity) {
      // All five conditions must hold. For example, a call right after a shown ad sees adShown
      // true, takes the else branch and clears the flag, so the next call can show again.
      boolean canShow = ConsentManager.Companion.canShowAds() && AdConfig.shouldShowAd() && !adShown && !AppKt.getAppOpenLifecycle().getSkipOnceByOpenAdShow() && !AppKt.getAppOpenLifecycle().getNeedCheckFromSplash();
      Logger.debug("HomeAd", "showAd " + canShow + ":  needSkipOnceByOpenAdShow=" + AppKt.getAppOpenLifecycle().getSkipOnceByOpenAdShow() + " can=" + AdConfig.shouldShowAd() + " !bShowedAd=" + !adShown + " needCheckFromSplash=" + AppKt.getAppOpenLifecycle().getNeedCheckFromSplash());
      if (canShow) {
         RemoteConfig config = ConfigProvider.ConfigManager.getInstance(App.Companion.getApplication()).getConfig();
         AdManager adManager = AdManager.Companion.getInstance(app);
         // Result ads take priority over splash ads. The splash load runs only when neither slot
         // had anything cached, so the slot is filled for a later call.
         if (!tryShowResultAd(config, adManager, activity) && !tryShowSplashAd(config, adManager, activity)) {
            loadSplashAd();
         }
      } else {
         adShown = false;
      }

      // Returns false on every path, so the outcome is visible only through adShown.
      return false;
   }

   private static final boolean tryShowResultAd(RemoteConfig config, AdManager adManager, AppCompatActivity activity) {
      if (adManager.hasCachedAd(AdRequestFactory.createResultInRequest$default(false, 1, null))) {
         AdRequest2 req = AdRequestFactory.createResultInRequest$default(false, 1, null);
         AdUnit unit = config.adInfo.resultInUnit;
         req.setAdUnit(unit);
         req.setAutoReload(true);
         InterstitialHolder ad = AdManager.Companion.getInstance(app).getInterstitialAd(req);
         if (ad != null) {
            ad.show();
         }

         // Set even when getInterstitialAd returns null and nothing is shown, so a cache hit alone
         // counts as shown.
         adShown = true;
         return true;
      } else if (config.splashNative && adManager.hasCachedAd(AdRequestFactory.createResultNativeRequest$default(false, 1, null))) {
         adShown = true;
         // The flag is set before the activity starts, so a showHomeAd call made during the launch
         // is already blocked.
         AdmobResultNativeAdActivity.Companion.start(activity);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same order and rules as tryShowResultAd, applied to the splash slots; the native branch also
    * gates on config.splashNative.
    */
   private static final boolean tryShowSplashAd(RemoteConfig config, AdManager adManager, AppCompatActivity activity) {
      if (adManager.hasCachedAd(AdRequestFactory.createSplashInRequest$default(false, 1, null))) {
         // Fetched with the request as the factory built it, without setting the unit a second
         // time as the result branch does.
         InterstitialHolder ad = AdManager.Companion.getInstance(app).getInterstitialAd(AdRequestFactory.createSplashInRequest$default(false, 1, null));
         if (ad != null) {
            ad.show();
         }

         adShown = true;
         return true;
      } else if (config.splashNative && adManager.hasCachedAd(AdRequestFactory.createSplashNativeRequest$default(false, 1, null))) {
         adShown = true;
         AdmobHomeNativeAdActivity.Companion.start(activity);
         return true;
      } else {
         return false;
      }
   }
}
