package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the activity that shows full-screen ads (interstitial and app-open). It shows the
 * placeholder box over the whole screen; a tap on it or the back key closes it. Opening tells the
 * ad it is shown, closing tells it it is dismissed.
 */
public class AdActivity extends Activity {
    private static final String EXTRA_AD = "stand_in_ad";
    private static final Map<Integer, FullScreenListener> OPEN_ADS = new HashMap<>();
    private static int lastAd;

    private int ad;
    private FullScreenListener listener;

    /**
     * What a full-screen stand-in ad hears from its activity.
     */
    public interface FullScreenListener {
        void onShown();

        void onClosed();
    }

    /**
     * Opens an AdActivity for one ad; called by the stand-in ads' show methods.
     */
    public static void open(Context context, FullScreenListener listener) {
        int ad;
        synchronized (OPEN_ADS) {
            ad = ++lastAd;
            OPEN_ADS.put(ad, listener);
        }
        Intent intent = new Intent(context, AdActivity.class).putExtra(EXTRA_AD, ad);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = getIntent().getIntExtra(EXTRA_AD, 0);
        synchronized (OPEN_ADS) {
            listener = OPEN_ADS.get(ad);
        }
        View box = AdView.placeholder(this);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(box);
        if (savedInstanceState == null && listener != null) {
            listener.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && listener != null) {
            synchronized (OPEN_ADS) {
                OPEN_ADS.remove(ad);
            }
            listener.onClosed();
        }
    }
}
