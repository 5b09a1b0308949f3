/*
 * Requests one unified native ad for the key carried by its AdLoadRequest and routes the outcome.
 * On success it wraps the ad and the request's style in a NativeAdItem, offers that item to
 * getAdDataManager under the key, calls removeFromLoadingMap and notifies AdCallbackManager
 * listeners. On failure it calls removeFromLoadingMap and reports the error code as text. A click
 * stores the current wall-clock time through ConfigManager before listeners hear of it.
 */
package org.valmedex.nativead;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;

import org.o.r.g.config.ConfigManager;
import org.o.r.g.log.Logger;
import org.o.r.g.request.AdLoadRequest;
import org.o.r.g.request.AdStyle;
import org.jetbrains.annotations.NotNull;

public final class NativeAdLoader extends BaseLoader {
   private final HashMap<String, Object> extras;
   @NotNull
   private AdLoadRequest loadInfo;
   public static final NativeAdLoader.Companion Companion = new NativeAdLoader.Companion();
   /**
    * DAY_IN_MILLIS is 86,400,000 ms, and the value is only read or changed through Companion.
    */
   private static long cacheDuration = DateUtils.DAY_IN_MILLIS;

   @NotNull
   public final AdLoadRequest getLoadInfo() {
      return this.loadInfo;
   }

   public final void setLoadInfo(@NotNull AdLoadRequest loadInfo) {
      this.loadInfo = loadInfo;
   }

   @Override
   public synchronized void doLoad() {
      Logger.info(this.getTag(), "Native Load");
      // With no key, the method returns before any request is built, so no listener hears of this
      // attempt.
      if (this.loadInfo.getAdRequest().getKey() == null) {
         return;
      }

      // The key is read once into a final local, so every callback below reports the key that was
      // requested, even if setLoadInfo later swaps the request.
      final String key = this.loadInfo.getAdRequest().getKey();
      new AdLoader.Builder(this.getContext(), key)
            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
               @Override
               public final void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                  AdStyle style = NativeAdLoader.this.getLoadInfo().getStyle();
                  NativeAdItem item = new NativeAdItem(ad, key, style);
                  // The item is offered before listeners are notified, so anything reacting to
                  // onSuccess runs after the offer has been made.
                  NativeAdLoader.this.getAdDataManager().offer(key, item);
                  NativeAdLoader.this.removeFromLoadingMap();
                  AdCallbackManager.getInstance().notifyLoaded(key);
                  Logger.info(NativeAdLoader.this.getTag(), "load success" + key);
               }
            }).withAdListener(new AdListener() {
               @Override
               public void onAdClicked() {
                  ConfigManager.Companion.getInstance(NativeAdLoader.this.getContext())
                        .saveClickTime(key, System.currentTimeMillis());
                  AdCallbackManager.getInstance().notifyClicked(key);
               }

               @Override
               public void onAdFailedToLoad(int errorCode) {
                  NativeAdLoader.this.removeFromLoadingMap();
                  // The int code becomes its decimal text, for example 3 becomes "3".
                  AdCallbackManager.getInstance().notifyLoadFailed(key, String.valueOf(errorCode));
                  Logger.info(NativeAdLoader.this.getTag(), "load fail   " + key + "  " + String.valueOf(errorCode));
               }

               @Override
               public void onAdLoaded() {
                  super.onAdLoaded();
               }

               @Override
               public void onAdOpened() {
                  super.onAdOpened();
               }
            }).build().loadAd(new AdRequest.Builder().build());
   }

   @Override
   @NotNull
   public String getTag() {
      return super.getTag() + "_Native";
   }

   public NativeAdLoader(@NotNull Context con, @NotNull AdLoadRequest nativeLoadInfo) {
      // The superclass receives the request's key now, while doLoad reads the key from whatever
      // loadInfo holds at load time, so a later setLoadInfo can make the two differ.
      super(con, nativeLoadInfo.getAdRequest().getKey());
      this.loadInfo = nativeLoadInfo;
      this.extras = new HashMap<>();
   }

   public static final class Companion {
      public final long getCacheDuration() {
         return cacheDuration;
      }

      public final void setCacheDuration(long duration) {
         cacheDuration = duration;
      }

      private Companion() {
      }
   }
}
