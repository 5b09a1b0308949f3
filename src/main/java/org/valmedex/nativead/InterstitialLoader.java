/*
 * Loads one interstitial ad per doLoad call through the Google Mobile Ads SDK, using the ad unit
 * id from its AdRequest2. A successful load wraps the ad in an InterstitialHolder, offers it to
 * the data manager from BaseLoader under that id, notifies AdCallbackManager and then leaves the
 * loading map; a failure only logs and leaves the map. The same listener also forwards open and
 * close events of that ad to AdCallbackManager.
 */
package org.valmedex.nativead;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.request.AdRequest2;
import org.o.r.g.log.Logger;

public final class InterstitialLoader extends BaseLoader {
   public static final Companion Companion = new Companion();
   @NotNull
   private AdRequest2 adRequest;
   private final HashMap<String, Object> extras;

   public InterstitialLoader(@NotNull Context act, @NotNull AdRequest2 adRequest) {
      // The application context is kept instead of the one passed in. The key is taken from adRequest
      // here; setAdRequest later does not change it.
      super(act.getApplicationContext(), adRequest.getId());
      this.adRequest = adRequest;
      this.extras = new HashMap<>();
   }

   @Override
   @NotNull
   public String getTag() {
      // Appends "_Ins" to the base tag, so a base tag "X" becomes "X_Ins" in every log line from
      // this loader.
      return super.getTag() + "_Ins";
   }

   @NotNull
   public final AdRequest2 getAdRequest() {
      return this.adRequest;
   }

   public final void setAdRequest(@NotNull AdRequest2 adRequest) {
      this.adRequest = adRequest;
   }

   /**
    * Builds a new InterstitialAd on every call. Its listener reports each event under the current
    * adRequest id.
    */
   @Override
   public void doLoad() {
      Logger.debug(this.getTag(), "start_load ");
      // Declared final so the listener can capture it and hand this same ad object to the holder.
      final InterstitialAd interstitial = new InterstitialAd(this.getContext());
      interstitial.setAdUnitId(this.adRequest.getId());
      interstitial.setAdListener(new AdListener() {
         @Override
         public void onAdLoaded() {
            super.onAdLoaded();
            Logger.debug(InterstitialLoader.this.getTag(), "load_success ");
            InterstitialHolder holder = new InterstitialHolder(interstitial, InterstitialLoader.this.getAdRequest().getId());
            // The holder is offered before notifyInterstitialLoaded runs, so the ad is already in
            // the data manager when that notification goes out.
            InterstitialLoader.this.getAdDataManager().offer(InterstitialLoader.this.getAdRequest().getId(), holder);
            AdCallbackManager.getInstance().notifyInterstitialLoaded(InterstitialLoader.this.getAdRequest().getId());
            // Called on success and on failure alike, so each load, whatever its result, is taken
            // out of the loading map.
            InterstitialLoader.this.removeFromLoadingMap();
         }

         @Override
         public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Logger.debug(InterstitialLoader.this.getTag(), "load_failed " + errorCode);
            InterstitialLoader.this.removeFromLoadingMap();
         }

         @Override
         public void onAdOpened() {
            super.onAdOpened();
            // Fires only once the ad from this load is opened, which happens later through
            // InterstitialHolder.show.
            AdCallbackManager.getInstance().notifyInterstitialShown(InterstitialLoader.this.getAdRequest().getId());
         }

         // Clicks and leaving the app only run the SDK defaults; neither is reported to
         // AdCallbackManager.
         @Override
         public void onAdClicked() {
            super.onAdClicked();
         }

         @Override
         public void onAdLeftApplication() {
            super.onAdLeftApplication();
         }

         @Override
         public void onAdClosed() {
            super.onAdClosed();
            AdCallbackManager.getInstance().notifyInterstitialClosed(InterstitialLoader.this.getAdRequest().getId());
         }
      });
      // The SDK request carries no extra parameters; only the ad unit id set above tells loads
      // apart.
      interstitial.loadAd((new AdRequest.Builder()).build());
   }

   public static final class Companion {
      private Companion() {
      }
   }

}
