package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for a Mobile Ads app-open ad. A load answers on the main looper: a blank ad unit id
 * fails with AdRequest.ERROR_CODE_INVALID_REQUEST, any other hands over an ad. Showing it opens
 * AdActivity; the callback hears when it is shown and when it is dismissed.
 */
public final class AppOpenAd {
    private AppOpenAd() {
    }

    /**
     * The context, request and orientation are ignored here, while the SDK uses them to fetch the
     * ad; this stub answers without any network request.
     */
    public static void load(Context context, final String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    callback.onAppOpenAdFailedToLoad(LoadAdError.blankAdUnitId());
                } else {
                    callback.onAppOpenAdLoaded(new AppOpenAd());
                }
            }
        });
    }

    public void show(Activity activity, final FullScreenContentCallback callback) {
        AdActivity.open(activity, new AdActivity.FullScreenListener() {
            @Override
            public void onShown() {
                callback.onAdShowedFullScreenContent();
            }

            @Override
            public void onClosed() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }
}
