/*
 * Shows a five-star rating row, stores the picked score and reacts once the picked star's
 * animation ends. onCreateView registers with EventBus and inflates the layout, and onViewCreated
 * starts the ResultViewModel and wires star listeners through findCachedView. onDestroyView
 * unregisters, stops the view model and empties the view cache. A click on a star wired in
 * onViewCreated lights stars 1 to n, greys the rest, stores n, logs a rateus_click event and
 * animates star n. The end callback then shows a toast for 1 to 4 or opens the store page for 5,
 * while isAuto instead chains the animation star by star and resets the row 700 ms after star 5.
 */
package org.jalnevex.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.cc.vpn.App;
import com.cc.vpn.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.app.analytics.AnalyticsLogger;
import org.o.r.g.event.EventBus;
import org.o.r.g.log.Logger;
import org.o.r.g.prefs.AppPrefs;
import org.o.r.g.ui.StoreUtils;
import org.o.r.g.vip.VipStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Score, isAuto and the view cache are plain fields that are not written to the saved instance
 * state, so a re-created fragment starts with score 0, isAuto false and an empty cache.
 */
public final class ResultFragment extends Fragment implements EventBus.ResultAdListener {
    /**
     * The single static holder for the factory, so callers write
     * ResultFragment.Companion.newInstance(...) to get the same result as the three-argument
     * constructor.
     */
    public static final Companion Companion = new Companion();
    /**
     * Maps a view id to the view found under the fragment's root and is filled lazily by
     * findCachedView. It can hold null entries for ids the root lacks. onDestroyView clears it so
     * that a re-created view is looked up afresh instead of reusing views of the old hierarchy.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Assigned in onViewCreated and stopped in onDestroyView. It stays null if no view was ever
     * created, which is why onDestroyView checks it before calling stop.
     */
    private ResultViewModel viewModel;
    // While true, finishing one star's animation lights and animates the next one
    private boolean isAuto;
    /**
     * Last star count chosen, 1 to 5, and 0 until the first click. Every star listener writes it
     * through setScore, and logRateClick receives it as text through getScore.
     */
    private int score;
    /**
     * Region, server address and country arrive through the constructor or the setters. In this
     * class they are only stored and returned by their getters, and logRateClick takes its country
     * from AppPrefs rather than from countryCode.
     */
    @NotNull
    private String regionName;
    @NotNull
    private String serverIp;
    @NotNull
    private String countryCode;
    /**
     * Posts the delayed reset at the end of the automatic star run. The Handler made in the
     * constructor is bound to the Looper of the thread that constructs the fragment. setHandler
     * can replace it, and runnables already posted to the old handler still run there.
     */
    @NotNull
    private Handler handler;

    /**
     * The system re-creates the fragment through this constructor after a rotation or a process
     * restore; region, server and country then start empty
     */
    public ResultFragment() {
        this("", "", "");
    }

    /**
     * Main constructor, also reached through Companion.newInstance. The three strings are stored
     * as given with no checks, and a fresh Handler is created for this instance.
     */
    public ResultFragment(@NotNull String regionName, @NotNull String serverIp, @NotNull String countryCode) {
        super();
        this.regionName = regionName;
        this.serverIp = serverIp;
        this.countryCode = countryCode;
        this.handler = new Handler();
    }

    @NotNull
    public final String getRegionName() {
        return regionName;
    }

    @NotNull
    public final String getServerIp() {
        return serverIp;
    }

    public final int getScore() {
        return score;
    }

    public final boolean isAuto() {
        return isAuto;
    }

    /**
     * Splits a millisecond count into hours, minutes and seconds, and integer division drops any
     * part below a second. For 3725000 ms it gets 3725 s, then 3725 / 3600 = 1 hour, 3725 % 3600 /
     * 60 = 2 minutes and 3725 % 60 = 5 seconds, giving 01:02:05. Negative input gives negative
     * parts because Java division truncates toward zero.
     */
    @NotNull
    public final String formatTime(long ms) {
        long seconds = ms / 1000L;
        Object[] args = new Object[3];
        // Hours are not wrapped at 24, and %02d sets only a minimum width, so 360000000 ms prints
        // as 100:00:00.
        args[0] = seconds / 3600;
        args[1] = seconds % 3600 / 60;
        args[2] = seconds % 60;
        return String.format("%02d:%02d:%02d", args);
    }

    /**
     * Called from animateStar when a star from 1 to 4 finishes animating outside the automatic
     * run. The host activity is the toast context, so the fragment must be attached when this
     * runs.
     */
    public final void showScoreToast() {
        Toast.makeText(getActivity(), R.string.dialog_score_toast_msg2, Toast.LENGTH_LONG).show();
    }

    /**
     * Gives each of the five stars a listener that lights stars 1 to n and greys n+1 to 5, then
     * animates star n, stores n and logs it. The images change before the animation starts, so the
     * new state is visible while star n plays. The follow-up toast or store page comes from
     * animateStar's end callback, not from here. A star id missing from the layout gets no
     * listener, and calling this again replaces the listeners because a view keeps one click
     * listener.
     */
    public final void setupStarClickListeners() {
        // The casts assume the layout declares the stars as AppCompatImageView; a view of another
        // type would throw ClassCastException here.
        ImageView star1 = (AppCompatImageView) findCachedView(R.id.iv_score1);
        if (star1 != null) {
            star1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppCompatImageView score1 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                    if (score1 != null) {
                        score1.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                    if (score2 != null) {
                        score2.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                    if (score3 != null) {
                        score3.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                    if (score4 != null) {
                        score4.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                    if (score5 != null) {
                        score5.setImageResource(R.drawable.star_grey);
                    }
                    // Only the clicked star animates. The other stars just switch image, so the
                    // visible effect is one pulse on star n on top of the new fill.
                    AppCompatImageView clicked = (AppCompatImageView) findCachedView(R.id.iv_score1);
                    animateStar(clicked);
                    setScore(1);
                    // The score goes out as its decimal text, for example "1" here, and becomes
                    // the rateus_score analytics parameter.
                    logRateClick("" + getScore());
                }
            });
        }
        // Same pattern for star 2: stars 1 and 2 are lit, 3 to 5 are grey, and the score becomes
        // 2.
        ImageView star2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
        if (star2 != null) {
            star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppCompatImageView score1 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                    if (score1 != null) {
                        score1.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                    if (score2 != null) {
                        score2.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                    if (score3 != null) {
                        score3.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                    if (score4 != null) {
                        score4.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                    if (score5 != null) {
                        score5.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView clicked = (AppCompatImageView) findCachedView(R.id.iv_score2);
                    animateStar(clicked);
                    setScore(2);
                    logRateClick("" + getScore());
                }
            });
        }
        ImageView star3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
        if (star3 != null) {
            star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppCompatImageView score1 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                    if (score1 != null) {
                        score1.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                    if (score2 != null) {
                        score2.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                    if (score3 != null) {
                        score3.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                    if (score4 != null) {
                        score4.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                    if (score5 != null) {
                        score5.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView clicked = (AppCompatImageView) findCachedView(R.id.iv_score3);
                    animateStar(clicked);
                    setScore(3);
                    logRateClick("" + getScore());
                }
            });
        }
        ImageView star4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
        if (star4 != null) {
            star4.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppCompatImageView score1 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                    if (score1 != null) {
                        score1.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                    if (score2 != null) {
                        score2.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                    if (score3 != null) {
                        score3.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                    if (score4 != null) {
                        score4.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                    if (score5 != null) {
                        score5.setImageResource(R.drawable.star_grey);
                    }
                    AppCompatImageView clicked = (AppCompatImageView) findCachedView(R.id.iv_score4);
                    animateStar(clicked);
                    setScore(4);
                    logRateClick("" + getScore());
                }
            });
        }
        // Star 5 lights all five stars. When its animation ends outside the automatic run, it
        // leads to the store page rather than the toast.
        ImageView star5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
        if (star5 != null) {
            star5.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppCompatImageView score1 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                    if (score1 != null) {
                        score1.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                    if (score2 != null) {
                        score2.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                    if (score3 != null) {
                        score3.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                    if (score4 != null) {
                        score4.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                    if (score5 != null) {
                        score5.setImageResource(R.drawable.star_light);
                    }
                    AppCompatImageView clicked = (AppCompatImageView) findCachedView(R.id.iv_score5);
                    animateStar(clicked);
                    setScore(5);
                    logRateClick("" + getScore());
                }
            });
        }
    }

    /**
     * Builds one analytics bundle from AnalyticsLogger's common parameters plus rateus_score, adds
     * country, user type and the current hour, and sends it as rateus_click after writing it to
     * Logger. Keys are put in that order, so a common parameter named rateus_score, ip_country,
     * users_type, local_time or mix is replaced by the later value. An exception from the Firebase
     * call is printed and swallowed, so it never reaches the click handler.
     */
    public final void logRateClick(@NotNull String score) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rateus_score", score);
        Bundle bundle = new Bundle();
        // mix collects every parameter value followed by a comma, in each map's iteration order,
        // and ends with the user type and the hour. With no common parameters, score "4", a
        // non-VIP user and a clock at 14:05, it becomes 4,common,14,. A null value is appended as
        // the text null.
        String mix = "";
        for (String key : AnalyticsLogger.getCommonParams().keySet()) {
            String payload = AnalyticsLogger.getCommonParams().get(key);
            bundle.putString(key, payload);
            mix = mix + payload + ",";
        }
        for (String key : params.keySet()) {
            String payload = params.get(key);
            bundle.putString(key, payload);
            mix = mix + payload + ",";
        }
        // This local variable shadows the countryCode field, so the event reports the country
        // stored in AppPrefs and not the one passed to this fragment.
        String countryCode = AppPrefs.companion.getInstance(App.Companion.getApplication()).getIpCountry();
        // TextUtils.isEmpty treats null and "" alike, so both cases send the fixed literal below
        // as ip_country.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "defalut";
        }
        bundle.putString("ip_country", countryCode);
        bundle.putString("users_type", VipStatus.isVip() ? "vip" : "common");
        // The DateFormat pattern HH gives the two-digit 24-hour hour in the device's time zone,
        // for example 09 or 21.
        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString());
        bundle.putString("mix",
                mix + (!VipStatus.isVip() ? "common" : "vip") + ","
                + DateFormat.format("HH", System.currentTimeMillis()).toString() + ",");
        // Logged before the send, so the local log shows the bundle even when the Firebase call
        // throws.
        Logger.log("rateus_click", bundle.toString());
        try {
            // FirebaseAnalytics is fetched from the application context, so sending does not
            // depend on the fragment still being attached.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.Companion.getApplication());
            firebaseAnalytics.logEvent("rateus_click", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setCountryCode(@NotNull String countryCode) {
        this.countryCode = countryCode;
    }

    public final void setHandler(@NotNull Handler handler) {
        this.handler = handler;
    }

    @Override
    @NotNull
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.registerResult(this);
        return inflater.inflate(R.layout.result_fragment, container, false);
    }

    public final void setRegionName(@NotNull String regionName) {
        this.regionName = regionName;
    }

    public final void setServerIp(@NotNull String serverIp) {
        this.serverIp = serverIp;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    /**
     * Undoes setup: unregister from EventBus, stop the view model started in onViewCreated, then
     * clear the view cache after super so that later lookups go to a newly created view.
     */
    @Override
    public void onDestroyView() {
        EventBus.unregisterResult(this);
        if (viewModel != null) {
            viewModel.stop();
        }
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Setting this true makes the next ending star animation move on to the following star, so
     * animating star 1 afterwards plays all five in turn. The delayed reset after star 5 sets it
     * back to false.
     */
    public final void setAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    /**
     * Plays star_show on the given star, and the end callback decides what comes next, reading
     * isAuto when the animation ends rather than when it starts. Chaining goes through that
     * callback, so each step waits for the previous animation and the call stack does not grow. It
     * needs an attached activity for the application context and a non-null star view.
     */
    public final void animateStar(@NotNull final AppCompatImageView starView) {
        Activity activity = getActivity();
        Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.star_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(@NotNull Animation anim) {
                // Automatic run: each star lights and animates the next one, from 1 to 5. It
                // leaves score unchanged and sends no analytics.
                if (isAuto()) {
                    switch (starView.getId()) {
                        case R.id.iv_score1: {
                            AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                            if (score2 != null) {
                                score2.setImageResource(R.drawable.star_light);
                            }
                            AppCompatImageView newStar = (AppCompatImageView) findCachedView(R.id.iv_score2);
                            animateStar(newStar);
                            break;
                        }
                        case R.id.iv_score2: {
                            AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                            if (score3 != null) {
                                score3.setImageResource(R.drawable.star_light);
                            }
                            AppCompatImageView newStar = (AppCompatImageView) findCachedView(R.id.iv_score3);
                            animateStar(newStar);
                            break;
                        }
                        case R.id.iv_score3: {
                            AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                            if (score4 != null) {
                                score4.setImageResource(R.drawable.star_light);
                            }
                            AppCompatImageView newStar = (AppCompatImageView) findCachedView(R.id.iv_score4);
                            animateStar(newStar);
                            break;
                        }
                        case R.id.iv_score4: {
                            AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                            if (score5 != null) {
                                score5.setImageResource(R.drawable.star_light);
                            }
                            AppCompatImageView newStar = (AppCompatImageView) findCachedView(R.id.iv_score5);
                            animateStar(newStar);
                            break;
                        }
                        case R.id.iv_score5: {
                            // After the automatic run, reset the stars and let the user pick a score
                            getHandler().postDelayed(new Runnable() {
                                // Runs 700 ms after star 5's animation ends, on whichever handler
                                // getHandler returns at that moment.
                                @Override
                                public final void run() {
                                    AppCompatImageView score1 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                    if (score1 != null) {
                                        score1.setImageResource(R.drawable.star_grey);
                                    }
                                    AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                    if (score2 != null) {
                                        score2.setImageResource(R.drawable.star_grey);
                                    }
                                    AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                    if (score3 != null) {
                                        score3.setImageResource(R.drawable.star_grey);
                                    }
                                    AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                    if (score4 != null) {
                                        score4.setImageResource(R.drawable.star_grey);
                                    }
                                    AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                    if (score5 != null) {
                                        score5.setImageResource(R.drawable.star_grey);
                                    }
                                    // The listeners are installed again here. They match
                                    // setupStarClickListeners in images, animation and score, but
                                    // they send no rateus_click event.
                                    ImageView score1_2 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                    if (score1_2 != null) {
                                        score1_2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View view) {
                                                AppCompatImageView score1_3 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                                if (score1_3 != null) {
                                                    score1_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                                if (score2 != null) {
                                                    score2.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                                if (score3 != null) {
                                                    score3.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                                if (score4 != null) {
                                                    score4.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                                if (score5 != null) {
                                                    score5.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score1_4 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                                animateStar(score1_4);
                                                setScore(1);
                                            }
                                        });
                                    }
                                    ImageView score2_2 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                    if (score2_2 != null) {
                                        score2_2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View view) {
                                                AppCompatImageView score1_3 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                                if (score1_3 != null) {
                                                    score1_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score2_3 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                                if (score2_3 != null) {
                                                    score2_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                                if (score3 != null) {
                                                    score3.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                                if (score4 != null) {
                                                    score4.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                                if (score5 != null) {
                                                    score5.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score2_4 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                                animateStar(score2_4);
                                                setScore(2);
                                            }
                                        });
                                    }
                                    ImageView score3_2 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                    if (score3_2 != null) {
                                        score3_2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View view) {
                                                AppCompatImageView score1_3 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                                if (score1_3 != null) {
                                                    score1_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score2_3 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                                if (score2_3 != null) {
                                                    score2_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score3_3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                                if (score3_3 != null) {
                                                    score3_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                                if (score4 != null) {
                                                    score4.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                                if (score5 != null) {
                                                    score5.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score3_4 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                                animateStar(score3_4);
                                                setScore(3);
                                            }
                                        });
                                    }
                                    ImageView score4_2 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                    if (score4_2 != null) {
                                        score4_2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View view) {
                                                AppCompatImageView score1_3 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                                if (score1_3 != null) {
                                                    score1_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score2_3 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                                if (score2_3 != null) {
                                                    score2_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score3_3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                                if (score3_3 != null) {
                                                    score3_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score4_3 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                                if (score4_3 != null) {
                                                    score4_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score5 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                                if (score5 != null) {
                                                    score5.setImageResource(R.drawable.star_grey);
                                                }
                                                AppCompatImageView score4_4 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                                animateStar(score4_4);
                                                setScore(4);
                                            }
                                        });
                                    }
                                    ImageView score5_2 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                    if (score5_2 != null) {
                                        score5_2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View view) {
                                                AppCompatImageView score1_3 = (AppCompatImageView) findCachedView(R.id.iv_score1);
                                                if (score1_3 != null) {
                                                    score1_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score2_3 = (AppCompatImageView) findCachedView(R.id.iv_score2);
                                                if (score2_3 != null) {
                                                    score2_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score3_3 = (AppCompatImageView) findCachedView(R.id.iv_score3);
                                                if (score3_3 != null) {
                                                    score3_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score4_3 = (AppCompatImageView) findCachedView(R.id.iv_score4);
                                                if (score4_3 != null) {
                                                    score4_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score5_3 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                                if (score5_3 != null) {
                                                    score5_3.setImageResource(R.drawable.star_light);
                                                }
                                                AppCompatImageView score5_4 = (AppCompatImageView) findCachedView(R.id.iv_score5);
                                                animateStar(score5_4);
                                                setScore(5);
                                            }
                                        });
                                    }
                                    // isAuto is cleared only here. A star tapped during the 700 ms
                                    // pause still ends in automatic mode, chains on from that star
                                    // and schedules another reset after star 5.
                                    setAuto(false);
                                }
                            }, 700L);
                            break;
                        }
                    }
                } else {
                    // Manual mode: stars 1 to 4 all lead to the same toast, and only star 5 takes
                    // a different path.
                    switch (starView.getId()) {
                        case R.id.iv_score1:
                            showScoreToast();
                            break;
                        case R.id.iv_score2:
                            showScoreToast();
                            break;
                        case R.id.iv_score3:
                            showScoreToast();
                            break;
                        case R.id.iv_score4:
                            showScoreToast();
                            break;
                        case R.id.iv_score5: {
                            // Five stars: open the store page, in the Play Store app when it is installed
                            Context context = getActivity();
                            // The Play Store app is addressed by its package name, so only that
                            // app may handle the link when it is installed. Otherwise StoreUtils
                            // opens the same link in a browser.
                            String marketUri = StoreUtils.getPlayStoreUrl();
                            if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
                                intent.setPackage("com.android.vending");
                                // startActivity throws when no activity in that package handles
                                // the link, and the browser helper is then the fallback.
                                try {
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    StoreUtils.openInBrowser(context, marketUri);
                                }
                            } else {
                                StoreUtils.openInBrowser(context, marketUri);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(@NotNull Animation anim) {
            }

            @Override
            public void onAnimationStart(@NotNull Animation anim) {
            }
        });
        // The listener is attached before the animation starts, so the end callback is in place
        // before the animation can finish.
        starView.startAnimation(animation);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to the fragment, so the same instance
        // comes back if the view is created again while the fragment lives. Each view gets one
        // start here and one stop in onDestroyView.
        this.viewModel = ViewModelProviders.of(this).get(ResultViewModel.class);
        viewModel.start();
        // The fragment itself is the lifecycle owner, so delivery follows the fragment's lifecycle
        // rather than its view's.
        viewModel.getTimeLiveData().observe(this, new Observer<Long>() {
            @Override
            public final void onChanged(Long time) {
                if (getActivity() != null) {
                    Activity activity = getActivity();
                    activity.isFinishing();
                }
            }
        });
        // The star listeners are wired last because findCachedView reads getView(), which has the
        // inflated view only from this point on.
        setupStarClickListeners();
    }

    @Override
    public void onSuccess(@Nullable String from) {
        if (getActivity() != null) {
            Activity activity = getActivity();
            if (activity.isFinishing()) {
            }
        }
    }

    @NotNull
    public final String getCountryCode() {
        return countryCode;
    }

    /**
     * animateStar posts the delayed reset through this, so the handler installed by setHandler
     * decides which thread runs it.
     */
    @NotNull
    public final Handler getHandler() {
        return handler;
    }

    @Override
    public void onFailure(@Nullable String from, @Nullable String code) {
    }

    @Override
    public void onClick(@Nullable String from) {
    }

    /**
     * Empties the cache but keeps the map, so findCachedView reuses it. It does nothing before the
     * first lookup has created the map.
     */
    public void clearViewCache() {
        HashMap<Integer, View> cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    // Looks up a view of the fragment's root view once and caches it by id
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A miss, including a cached null, leads to a fresh lookup, so a star that was absent
        // earlier can still be found later.
        if (view == null) {
            View root = getView();
            // With no fragment view, for example before onViewCreated or after the view is
            // destroyed, it returns null and caches nothing.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // The findViewById result is stored even when it is null. The next call treats that
            // null as a miss and looks the id up again.
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Holds the static factory. Its private constructor leaves the static Companion field as its
     * only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Passes the three strings straight to the constructor and puts nothing into the
         * fragment's arguments bundle. After the system re-creates the fragment through the
         * no-argument constructor, these values are empty.
         */
        @NotNull
        public final ResultFragment newInstance(@NotNull String regionName, @NotNull String serverIp, @NotNull String countryCode) {
            return new ResultFragment(regionName, serverIp, countryCode);
        }
    }
}
