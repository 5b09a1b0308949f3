/*
 * Preloads one splash ad chosen by the remote config, using the AdManager and config provider
 * exposed by AppKt. preloadAdByConfig prefers the native splash when adInfo.splashNative is on and
 * falls back to the splash interstitial, which is the reverse of HomeAdManager.loadSplashAd. Both
 * loaders skip the load when a matching ad is already cached.
 */
package org.o.r.g.effect;

import com.cc.vpn.AppKt;
import com.cc.vpn.ad.AdConfig;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.ads2.RemoteConfig;
import org.o.r.g.listener.ExitAdListener;
import org.o.r.g.listener.FallbackAdListener;
import org.o.r.g.listener.HomeAdListener;
import org.o.r.g.listener.NativeAdListener;
import org.o.r.g.listener.ResultAdListener;
import org.o.r.g.listener.SplashAdListener;
import org.o.r.g.log.Logger;
import org.o.r.g.request.AdLoadRequest;

public final class SplashAdLoader {

   /**
    * Returns false when ads are off or neither splash flag is set, otherwise the result of the
    * chosen loader.
    */
   public static final boolean preloadAdByConfig() {
      if (!AdConfig.shouldShowAd()) {
         return false;
      } else {
         RemoteConfig config = AppKt.getConfigProvider().getConfig();
         if (config.adInfo.splashNative) {
            return loadSplashNativeAd(config);
         } else {
            return config.adInfo.splashIn ? loadSplashInAd(config) : false;
         }
      }
   }

   /**
    * Returns the result of loadAd only when nothing is cached. A cached splash interstitial gives
    * false without a new load.
    */
   public static final boolean loadSplashInAd(@NotNull RemoteConfig config) {
      if (!AppKt.getAdManager().hasCachedAd(AdRequestFactory.createSplashInRequest$default(false, 1, null))) {
         return AppKt.getAdManager().loadAd(AdRequestFactory.createSplashInRequest$default(false, 1, null));
      } else {
         return false;
      }
   }

   public static final boolean loadSplashNativeAd(@NotNull RemoteConfig config) {
      // Checked again here so that direct callers also respect the flag; when called through
      // preloadAdByConfig it is already true.
      if (!config.adInfo.splashNative) {
         return false;
      } else if (AppKt.getAdManager().hasCachedAd(AdRequestFactory.createSplashNativeRequest$default(false, 1, null))) {
         return false;
      } else {
         // 按样式创建的监听器不会被使用，实际加载固定使用 SplashAdListener
         switch (config.adInfo.splashNativeStyle) {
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

         SplashAdListener listener = new SplashAdListener();
         AdLoadRequest req = new AdLoadRequest(AdRequestFactory.createSplashNativeRequest$default(false, 1, null), listener);
         AppKt.getAdManager().loadWithInfo(req);
         // The log names SplashAdListener, the listener actually passed to the load, not the one
         // chosen by style.
         Logger.debug("securevpn", "load splash ad " + SplashAdListener.class.getSimpleName());
         return true;
      }
   }
}
