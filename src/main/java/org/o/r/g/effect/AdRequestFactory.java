/*
 * Builds AdRequest2 objects for six ad slots, each keyed by a fixed slot name and carrying the
 * caller's auto-reload choice. Every slot except app open also gets its ad unit from the remote
 * config, looked up through ConfigManager on the application at each call, so the next request
 * built sees a config change. Each builder has a companion taking a bit mask, where bit 1 replaces
 * the given flag with true before delegating. Callers in these files pass false with mask 1, so
 * their requests end up with autoReload true.
 */
package org.o.r.g.effect;

import com.cc.vpn.AppKt;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.ads2.AdUnit;
import org.o.r.g.config.ConfigProvider;
import org.o.r.g.request.AdRequest2;

public final class AdRequestFactory {

   @NotNull
   public static final AdRequest2 createAppOpenRequest(boolean autoReload) {
      AdRequest2 request = new AdRequest2("app_open_ad");
      request.setAutoReload(autoReload);
      return request;
   }

   // mask 第 1 位置位时 autoReload 取默认值 true
   public static AdRequest2 createAppOpenRequest$default(boolean autoReload, int mask, Object marker) {
      // Example: (false, 1, null) gives 1 & 1 = 1, so autoReload becomes true, while (false, 0,
      // null) keeps false. Higher mask bits have no effect.
      if ((mask & 1) != 0) {
         autoReload = true;
      }

      return createAppOpenRequest(autoReload);
   }

   @NotNull
   public static final AdRequest2 createResultCardRequest(boolean autoReload) {
      AdRequest2 request = new AdRequest2("result_card_native");
      request.setAutoReload(autoReload);
      // The unit is read fresh on each call rather than kept, so it reflects the config current at
      // build time.
      AdUnit unit = ConfigProvider.ConfigManager.getInstance(AppKt.getApplication()).getConfig().adInfo.resultCardNativeUnit;
      request.setAdUnit(unit);
      return request;
   }

   // mask 第 1 位置位时 autoReload 取默认值 true
   public static AdRequest2 createResultCardRequest$default(boolean autoReload, int mask, Object marker) {
      if ((mask & 1) != 0) {
         autoReload = true;
      }

      return createResultCardRequest(autoReload);
   }

   @NotNull
   public static final AdRequest2 createResultInRequest(boolean autoReload) {
      AdRequest2 request = new AdRequest2("result_in");
      request.setAutoReload(autoReload);
      AdUnit unit = ConfigProvider.ConfigManager.getInstance(AppKt.getApplication()).getConfig().adInfo.resultInUnit;
      request.setAdUnit(unit);
      return request;
   }

   // mask 第 1 位置位时 autoReload 取默认值 true
   public static AdRequest2 createResultInRequest$default(boolean autoReload, int mask, Object marker) {
      if ((mask & 1) != 0) {
         autoReload = true;
      }

      return createResultInRequest(autoReload);
   }

   @NotNull
   public static final AdRequest2 createResultNativeRequest(boolean autoReload) {
      AdRequest2 request = new AdRequest2("result_native");
      request.setAutoReload(autoReload);
      AdUnit unit = ConfigProvider.ConfigManager.getInstance(AppKt.getApplication()).getConfig().adInfo.resultNativeUnit;
      request.setAdUnit(unit);
      return request;
   }

   // mask 第 1 位置位时 autoReload 取默认值 true
   public static AdRequest2 createResultNativeRequest$default(boolean autoReload, int mask, Object marker) {
      if ((mask & 1) != 0) {
         autoReload = true;
      }

      return createResultNativeRequest(autoReload);
   }

   @NotNull
   public static final AdRequest2 createSplashInRequest(boolean autoReload) {
      AdRequest2 request = new AdRequest2("splash_in");
      request.setAutoReload(autoReload);
      // HomeAdManager.loadSplashInAd sets this same adInfo.splashInUnit field again on the built
      // request.
      AdUnit unit = ConfigProvider.ConfigManager.getInstance(AppKt.getApplication()).getConfig().adInfo.splashInUnit;
      request.setAdUnit(unit);
      return request;
   }

   // mask 第 1 位置位时 autoReload 取默认值 true
   public static AdRequest2 createSplashInRequest$default(boolean autoReload, int mask, Object marker) {
      if ((mask & 1) != 0) {
         autoReload = true;
      }

      return createSplashInRequest(autoReload);
   }

   @NotNull
   public static final AdRequest2 createSplashNativeRequest(boolean autoReload) {
      AdRequest2 request = new AdRequest2("splash_native");
      request.setAutoReload(autoReload);
      AdUnit unit = ConfigProvider.ConfigManager.getInstance(AppKt.getApplication()).getConfig().adInfo.splashNativeUnit;
      request.setAdUnit(unit);
      return request;
   }

   // mask 第 1 位置位时 autoReload 取默认值 true
   public static AdRequest2 createSplashNativeRequest$default(boolean autoReload, int mask, Object marker) {
      if ((mask & 1) != 0) {
         autoReload = true;
      }

      return createSplashNativeRequest(autoReload);
   }
}
