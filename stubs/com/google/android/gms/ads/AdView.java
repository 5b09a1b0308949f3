package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for a Mobile Ads banner. A load answers on the main looper: a blank ad unit id fails
 * with AdRequest.ERROR_CODE_INVALID_REQUEST, any other shows a grey box with the word "Ad" at the
 * set size.
 */
public final class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Google's AdView throws IllegalStateException from loadAd when the ad size or ad unit id is
     * unset; this stub reports a blank id through onAdFailedToLoad and shows a placeholder for any
     * other, with no network request.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(LoadAdError.blankAdUnitId());
                    }
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(placeholder(getContext()), new LayoutParams(
                        (int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    /**
     * Nothing is paused, so nothing resumes.
     */
    public void resume() {
    }

    /**
     * What every stand-in ad shows: a solid grey box with the word "Ad".
     */
    static View placeholder(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setTextSize(18);
        box.setTextColor(Color.DKGRAY);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        return box;
    }
}
