/*
 * Pairs an InterstitialAd with the ad key it was requested under, as an AdInfo entry. show
 * displays the ad only when the SDK reports it loaded and returns whether it did, so a caller can
 * react to false; refresh does nothing for this type.
 */
package org.valmedex.nativead;

import com.google.android.gms.ads.InterstitialAd;

import org.jetbrains.annotations.NotNull;

public final class InterstitialHolder extends AdInfo {
   @NotNull
   private InterstitialAd interstitialAd;
   @NotNull
   private String key;

   public InterstitialHolder(@NotNull InterstitialAd interstitial, @NotNull String key) {
      super(key);
      this.interstitialAd = interstitial;
      // The key also went to the AdInfo constructor; setKey later changes only this field.
      this.key = key;
   }

   @NotNull
   public final InterstitialAd getInterstitialAd() {
      return this.interstitialAd;
   }

   @NotNull
   public final String getKey() {
      return this.key;
   }

   public final void setInterstitialAd(@NotNull InterstitialAd interstitialAd) {
      this.interstitialAd = interstitialAd;
   }

   public final void setKey(@NotNull String key) {
      this.key = key;
   }

   @Override
   public void refresh() {
   }

   public final boolean show() {
      if (this.interstitialAd.isLoaded()) {
         this.interstitialAd.show();
         return true;
      } else {
         return false;
      }
   }
}
