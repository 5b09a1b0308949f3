/*
 * Shows a five-star rating dialog on a schedule set through Firebase Remote Config and reports
 * what happens to Firebase Analytics. The companion's showIfDue first counts calls in app
 * preferences until a remote count is reached. After that it shows the dialog whenever a remote
 * number of days has passed since the last showing, and logs a "rateus_dialog" event. Inside the
 * dialog, tapping star n lights stars 1 to n, records n as the score, logs a "rateus_click" event
 * and plays a one-shot animation on that star. What happens next waits for that animation to end:
 * with ratingEnabled false (the default), stars 1 to 4 end in a thank-you toast and dismissal and
 * star 5 opens the store page; with it true, the animation steps through the remaining stars and
 * then resets them.
 */
package org.selbenor.prompt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cc.vpn.App;
import com.cc.vpn.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Set;

import org.app.analytics.AnalyticsLogger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import org.o.r.g.log.Logger;
import org.o.r.g.prefs.AppPrefs;
import org.o.r.g.ui.DialogUtils;
import org.o.r.g.ui.StoreUtils;
import org.o.r.g.vip.VipStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog fragment whose dialog is an AlertDialog built around the dialog_rate_us layout. The star
 * views, score and rating flag live on the fragment instance, so they last only as long as that
 * instance.
 */
public final class RateUsDialog extends AppCompatDialogFragment {
    /**
     * Shared static instance through which callers reach showIfDue; it is built through the marker
     * constructor with null.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Fragment-manager tag passed to show; it is static, so every instance shares the same tag.
     */
    private static String dialogTag = "Dialog";
    /**
     * When true, the end of a star's animation lights and animates the next star instead of
     * finishing the dialog. It starts false, can change only through setRatingEnabled, and the
     * reset after the fifth star sets it back to false.
     */
    private boolean ratingEnabled;
    /**
     * Score of the last tapped star, 1 to 5; it stays 0 until a star is tapped and is never
     * written to preferences.
     */
    private int selectedScore;

    /**
     * The five star fields are filled in onCreateDialog from the inflated layout. Each stays null
     * if its id is not found, and every use checks for null first.
     */
    @Nullable
    private ImageView starImage1;

    @Nullable
    private ImageView starImage2;

    @Nullable
    private ImageView starImage3;

    @Nullable
    private ImageView starImage4;

    @Nullable
    private ImageView starImage5;
    /**
     * Map from view id to the view found under getView(); findCachedView creates it lazily and
     * onDestroyView empties it.
     */
    private HashMap viewCache;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; it runs the delayed star reset.
     */
    @NotNull
    private Handler handler = new Handler();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor that ignores its marker argument and delegates to the private one;
         * the static companion field is created through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Counts calls until the remote-configured count is reached, then shows the dialog
         * once the remote-configured number of days has passed since it was last shown.
         */
        public final void showIfDue(@NotNull AppCompatActivity activity) {
            // Throws at once for a null activity, before any preference or config access.
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            // For a finishing activity nothing happens: no dialog, no count change, no event.
            if (!activity.isFinishing()) {
                // Reads whatever values the config instance already holds; no fetch or activation
                // happens here.
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(remoteConfig, "FirebaseRemoteConfig.getInstance()");
                AppPrefs.PreferencesProvider appPrefs = AppPrefs.provider;
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "activity.applicationContext");
                // These preferences hold the call count and the last-shown time that gate the
                // dialog below.
                AppPrefs prefs = appPrefs.get(applicationContext);

                // With the rate_us_dialog flag off, the method returns without raising the count,
                // so counting resumes only once the flag is on.
                if (remoteConfig.getBoolean("rate_us_dialog")) {
                    long nTimesLimit = remoteConfig.getLong("rate_us_dialog_count");
                    // Example with a limit of 3: the first three calls raise the stored count from
                    // 0 to 3 without showing anything. The fourth call sees 3 >= 3 and moves on to
                    // the day check.
                    if (prefs.getRateUsShownCount() >= nTimesLimit) {
                        long nDaysLimit = remoteConfig.getLong("rate_us_dialog_time");
                        long lastShown = prefs.getRateUsLastShownTime();

                        // Milliseconds since the last recorded showing. A clock set back before
                        // lastShown makes this negative, and the dialog then waits.
                        long timeLimit = System.currentTimeMillis() - lastShown;

                        // Days become milliseconds in long arithmetic because nDaysLimit is a
                        // long. Example: 2 days gives 2*24*60*60*1000 = 172,800,000 ms, and the
                        // dialog shows only if at least that much time has passed.
                        if (timeLimit >= nDaysLimit * 24 * 60 * 60 * 1000) {
                            // show can throw, for example with IllegalStateException once the
                            // fragment manager has saved its state. The exception is printed and
                            // the last-shown time is left unchanged.
                            try {
                                Bundle arg = new Bundle();
                                RateUsDialog dialog = new RateUsDialog();
                                dialog.setArguments(arg);
                                dialog.show(activity.getSupportFragmentManager(), getDialogTag());
                                // Recorded only after show returns, so a failed show leaves the
                                // timer where it was and the next call tries again. The count is
                                // not reset, so from here on only the day gap limits how often the
                                // dialog appears.
                                prefs.setRateUsLastShownTime(System.currentTimeMillis());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The event is built after the try block, so "rateus_dialog" is logged
                            // whether or not show succeeded.
                            Bundle bundle = new Bundle();


                            // mix collects each common value followed by a comma, in the key order
                            // of the common params map.
                            String mix = "";
                            for (String key : AnalyticsLogger.getCommonParams().keySet()) {
                                String value = AnalyticsLogger.getCommonParams().get(key);
                                bundle.putString(key, value);
                                mix += value + ",";
                            }

                            // The IP country comes from the preferences of the application-wide
                            // context, not the activity's.
                            String iP_tag = AppPrefs.provider.get(App.Companion.getApplication()).getIpCountry();

                            // TextUtils.isEmpty is true for null as well as "", so both get the
                            // fixed fallback label and iP_tag is non-null from here on.
                            if (TextUtils.isEmpty(iP_tag)) {
                                iP_tag = "defalut";
                            }
                            if (iP_tag == null) {
                                Intrinsics.throwNpe();
                            }
                            bundle.putString("ip_country", iP_tag);

                            // users_type is "vip" or "common", depending on VipStatus at the
                            // moment of logging.
                            String vip = VipStatus.isVip() ? "vip" : "common";
                            bundle.putString("users_type", vip);

                            // "HH" gives the two-digit 24-hour hour in the device's time zone, so
                            // 14:05 gives "14" and 09:30 gives "09".
                            String time = "" + DateFormat.format("HH", System.currentTimeMillis());
                            bundle.putString("local_time", time);

                            // Example: common values "a" and "b", a common user at 14:05, gives
                            // "a,b,common,14,", always with a trailing comma.
                            String mixValue = mix + (VipStatus.isVip() ? "vip" : "common") + "," + DateFormat.format("HH", System.currentTimeMillis()) + ",";
                            bundle.putString("mix", mixValue);
                            // Analytics failures are printed and swallowed, so they never reach
                            // the caller of showIfDue.
                            try {
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.Companion.getApplication());
                                Intrinsics.checkExpressionValueIsNotNull(mFirebaseAnalytics, "FirebaseAnalytics.getInstance(App.application)");
                                mFirebaseAnalytics.logEvent("rateus_dialog", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            return;
                        }
                    } else {
                        // Below the limit, each call raises the stored count by one and shows
                        // nothing. Once the count reaches the limit this branch no longer runs, so
                        // the count stops growing there.
                        prefs.setRateUsShownCount(prefs.getRateUsShownCount() + 1);
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Static accessor for the tag that showIfDue passes to the fragment manager.
     */
    public static final String getDialogTag() {
        return dialogTag;
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(@Nullable Bundle bundle) {
        // Inflated with a null parent because the AlertDialog supplies the window that holds the
        // view.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate_us, null, false);
        // Mutable holder that lets the anonymous listeners reach the dialog, which is created
        // after the holder; the listeners read element when a star is clicked, not when they are
        // made.
        final Ref.ObjectRef dialogRef = new Ref.ObjectRef();
        FragmentActivity activity = getActivity();
        // getActivity() is null when the fragment is not attached; the dialog then cannot be built
        // and an exception is thrown instead.
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(contentView).create();
        Intrinsics.checkExpressionValueIsNotNull(alertDialog, "AlertDialog.Builder(acti\u2026!).setView(view).create()");
        dialogRef.element = alertDialog;
        // These ids must match the ids in dialog_rate_us, or findViewById returns null and that
        // star gets no click listener.
        this.starImage1 = (ImageView) contentView.findViewById(com.cc.vpn.R.id.iv_score1);
        this.starImage2 = (ImageView) contentView.findViewById(com.cc.vpn.R.id.iv_score2);
        this.starImage3 = (ImageView) contentView.findViewById(com.cc.vpn.R.id.iv_score3);
        this.starImage4 = (ImageView) contentView.findViewById(com.cc.vpn.R.id.iv_score4);
        this.starImage5 = (ImageView) contentView.findViewById(com.cc.vpn.R.id.iv_score5);
        // Tapping star 1 lights it, greys stars 2 to 5, starts its animation, then sets the score
        // and logs it. Dismissal happens only when the animation ends, so the score and event are
        // always recorded first.
        ImageView imageView = this.starImage1;
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ImageView starImage1 = RateUsDialog.this.getStarImage1();
                    if (starImage1 != null) {
                        starImage1.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage2 = RateUsDialog.this.getStarImage2();
                    if (starImage2 != null) {
                        starImage2.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    ImageView starImage3 = RateUsDialog.this.getStarImage3();
                    if (starImage3 != null) {
                        starImage3.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    ImageView starImage4 = RateUsDialog.this.getStarImage4();
                    if (starImage4 != null) {
                        starImage4.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    ImageView starImage5 = RateUsDialog.this.getStarImage5();
                    if (starImage5 != null) {
                        starImage5.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    RateUsDialog.this.animateStarAndDismiss((AlertDialog) dialogRef.element, RateUsDialog.this.getStarImage1());
                    RateUsDialog.this.setSelectedScore(1);
                    // The score is sent as text, so this star logs rateus_score "1".
                    RateUsDialog.this.sendRateUsEvent("" + RateUsDialog.this.getSelectedScore());
                }
            });
        }
        // Star 2 repeats the star 1 steps with stars 1 and 2 lit, stars 3 to 5 grey and score 2.
        ImageView imageView2 = this.starImage2;
        if (imageView2 != null) {
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ImageView starImage1 = RateUsDialog.this.getStarImage1();
                    if (starImage1 != null) {
                        starImage1.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage2 = RateUsDialog.this.getStarImage2();
                    if (starImage2 != null) {
                        starImage2.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage3 = RateUsDialog.this.getStarImage3();
                    if (starImage3 != null) {
                        starImage3.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    ImageView starImage4 = RateUsDialog.this.getStarImage4();
                    if (starImage4 != null) {
                        starImage4.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    ImageView starImage5 = RateUsDialog.this.getStarImage5();
                    if (starImage5 != null) {
                        starImage5.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    RateUsDialog.this.animateStarAndDismiss((AlertDialog) dialogRef.element, RateUsDialog.this.getStarImage2());
                    RateUsDialog.this.setSelectedScore(2);
                    RateUsDialog.this.sendRateUsEvent("" + RateUsDialog.this.getSelectedScore());
                }
            });
        }
        // Star 3 lights stars 1 to 3, greys 4 and 5, and records and logs score 3.
        ImageView imageView3 = this.starImage3;
        if (imageView3 != null) {
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ImageView starImage1 = RateUsDialog.this.getStarImage1();
                    if (starImage1 != null) {
                        starImage1.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage2 = RateUsDialog.this.getStarImage2();
                    if (starImage2 != null) {
                        starImage2.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage3 = RateUsDialog.this.getStarImage3();
                    if (starImage3 != null) {
                        starImage3.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage4 = RateUsDialog.this.getStarImage4();
                    if (starImage4 != null) {
                        starImage4.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    ImageView starImage5 = RateUsDialog.this.getStarImage5();
                    if (starImage5 != null) {
                        starImage5.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    RateUsDialog.this.animateStarAndDismiss((AlertDialog) dialogRef.element, RateUsDialog.this.getStarImage3());
                    RateUsDialog.this.setSelectedScore(3);
                    RateUsDialog.this.sendRateUsEvent("" + RateUsDialog.this.getSelectedScore());
                }
            });
        }
        // Star 4 lights stars 1 to 4, greys 5, and records and logs score 4.
        ImageView imageView4 = this.starImage4;
        if (imageView4 != null) {
            imageView4.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ImageView starImage1 = RateUsDialog.this.getStarImage1();
                    if (starImage1 != null) {
                        starImage1.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage2 = RateUsDialog.this.getStarImage2();
                    if (starImage2 != null) {
                        starImage2.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage3 = RateUsDialog.this.getStarImage3();
                    if (starImage3 != null) {
                        starImage3.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage4 = RateUsDialog.this.getStarImage4();
                    if (starImage4 != null) {
                        starImage4.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage5 = RateUsDialog.this.getStarImage5();
                    if (starImage5 != null) {
                        starImage5.setImageResource(com.cc.vpn.R.drawable.star_grey);
                    }
                    RateUsDialog.this.animateStarAndDismiss((AlertDialog) dialogRef.element, RateUsDialog.this.getStarImage4());
                    RateUsDialog.this.setSelectedScore(4);
                    RateUsDialog.this.sendRateUsEvent("" + RateUsDialog.this.getSelectedScore());
                }
            });
        }
        // Star 5 lights all five and records score 5. Its animation end is the only one that leads
        // to the store page.
        ImageView imageView5 = this.starImage5;
        if (imageView5 != null) {
            imageView5.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ImageView starImage1 = RateUsDialog.this.getStarImage1();
                    if (starImage1 != null) {
                        starImage1.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage2 = RateUsDialog.this.getStarImage2();
                    if (starImage2 != null) {
                        starImage2.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage3 = RateUsDialog.this.getStarImage3();
                    if (starImage3 != null) {
                        starImage3.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage4 = RateUsDialog.this.getStarImage4();
                    if (starImage4 != null) {
                        starImage4.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    ImageView starImage5 = RateUsDialog.this.getStarImage5();
                    if (starImage5 != null) {
                        starImage5.setImageResource(com.cc.vpn.R.drawable.star_light);
                    }
                    RateUsDialog.this.animateStarAndDismiss((AlertDialog) dialogRef.element, RateUsDialog.this.getStarImage5());
                    RateUsDialog.this.setSelectedScore(5);
                    RateUsDialog.this.sendRateUsEvent("" + RateUsDialog.this.getSelectedScore());
                }
            });
        }
        // The AlertDialog built above becomes the fragment's dialog; its star listeners are
        // already in place.
        return (AlertDialog) dialogRef.element;
    }

    @Nullable
    public final ImageView getStarImage1() {
        return this.starImage1;
    }

    @Nullable
    public final ImageView getStarImage2() {
        return this.starImage2;
    }

    @Nullable
    public final ImageView getStarImage3() {
        return this.starImage3;
    }

    @Nullable
    public final ImageView getStarImage4() {
        return this.starImage4;
    }

    @Nullable
    public final ImageView getStarImage5() {
        return this.starImage5;
    }

    @NotNull
    public final Handler getHandler() {
        return this.handler;
    }

    public final int getSelectedScore() {
        return this.selectedScore;
    }

    public final boolean isRatingEnabled() {
        return this.ratingEnabled;
    }

    /**
     * Long toast with the thank-you string, shown when the animation on star 1 to 4 ends while
     * rating steps are off.
     */
    public final void showThanksToast() {
        Toast.makeText(getActivity(), com.cc.vpn.R.string.dialog_score_toast_msg2, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the "rateus_click" event from the common analytics params, the score under
     * rateus_score, ip_country, users_type and local_time. The mix field joins the common values,
     * the score, the user type and the hour, each followed by a comma. Example: common values
     * "a","b", score "4", a common user at 09:30 gives "a,b,4,common,09,".
     */
    public final void sendRateUsEvent(@NotNull String score) {
        Intrinsics.checkParameterIsNotNull(score, "score");
        // One-entry map, so the score is added to the bundle and to mix by the same loop pattern
        // as the common params, right after them.
        HashMap params = new HashMap();
        params.put("rateus_score", score);
        Bundle bundle = new Bundle();
        String mix = "";
        for (String key : AnalyticsLogger.getCommonParams().keySet()) {
            String value = AnalyticsLogger.getCommonParams().get(key);
            bundle.putString(key, value);
            mix += value + ",";
        }
        for (String key : (Set<String>) params.keySet()) {
            String value = (String) params.get(key);
            bundle.putString(key, value);
            mix += value + ",";
        }
        // The IP country is read and given the same empty-value fallback as the "rateus_dialog"
        // event.
        String iP_tag = AppPrefs.provider.get(App.Companion.getApplication()).getIpCountry();

        if (TextUtils.isEmpty(iP_tag)) {
            iP_tag = "defalut";
        }
        if (iP_tag == null) {
            Intrinsics.throwNpe();
        }
        bundle.putString("ip_country", iP_tag);

        String vip = VipStatus.isVip() ? "vip" : "common";
        bundle.putString("users_type", vip);

        String time = "" + DateFormat.format("HH", System.currentTimeMillis());
        bundle.putString("local_time", time);

        String mixValue = mix + (VipStatus.isVip() ? "vip" : "common") + "," + DateFormat.format("HH", System.currentTimeMillis()) + ",";
        bundle.putString("mix", mixValue);
        // The bundle is written to the local log before sending, so the log shows the event even
        // if the analytics call below fails.
        Logger.log("rateus_click", bundle.toString());

        // An analytics failure is printed and ignored; the click flow goes on regardless.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.Companion.getApplication());
            Intrinsics.checkExpressionValueIsNotNull(mFirebaseAnalytics, "FirebaseAnalytics.getInstance(App.application)");
            mFirebaseAnalytics.logEvent("rateus_click", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setStarImage1(@Nullable ImageView imageView) {
        this.starImage1 = imageView;
    }

    public final void setStarImage2(@Nullable ImageView imageView) {
        this.starImage2 = imageView;
    }

    public final void setStarImage3(@Nullable ImageView imageView) {
        this.starImage3 = imageView;
    }

    public final void setStarImage4(@Nullable ImageView imageView) {
        this.starImage4 = imageView;
    }

    public final void setStarImage5(@Nullable ImageView imageView) {
        this.starImage5 = imageView;
    }

    /**
     * The check rejects null, which keeps getHandler's non-null promise.
     */
    public final void setHandler(@NotNull Handler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "<set-?>");
        this.handler = handler;
    }

    public final void setSelectedScore(int score) {
        this.selectedScore = score;
    }

    public final void setRatingEnabled(boolean enabled) {
        this.ratingEnabled = enabled;
    }

    /**
     * Plays the star_show animation on imageView and decides the next step when it ends. With
     * ratingEnabled true it lights and animates the following star, chaining up to star 5, whose
     * end schedules a reset. Otherwise it finishes the dialog. A null imageView does nothing, so
     * the dialog neither animates nor closes.
     */
    public final void animateStarAndDismiss(@NotNull final Dialog dialog, @Nullable final ImageView imageView) {
        // Throws for a null dialog before any animation starts.
        Intrinsics.checkParameterIsNotNull(dialog, "scoreDialog");
        if (imageView != null) {
            Activity activity = getActivity();
            // The animation is loaded through the attached activity; a detached fragment throws
            // here.
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), com.cc.vpn.R.anim.star_show);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationEnd(@NotNull Animation animation) {
                    Intrinsics.checkParameterIsNotNull(animation, "animation");
                    // Example with ratingEnabled true and a tap on star 2: star 2 ends, then star
                    // 3 lights and animates, then star 4, then star 5. Star 5's end posts the
                    // reset.
                    if (RateUsDialog.this.isRatingEnabled()) {
                        // Light up the following star and animate it in turn
                        switch (imageView.getId()) {
                            case com.cc.vpn.R.id.iv_score1:
                                ImageView starImage2 = RateUsDialog.this.getStarImage2();
                                if (starImage2 != null) {
                                    starImage2.setImageResource(com.cc.vpn.R.drawable.star_light);
                                }
                                // Each call only starts an animation and returns, so the chain
                                // advances through callbacks and does not deepen the call stack.
                                RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage2());
                                return;
                            case com.cc.vpn.R.id.iv_score2:
                                ImageView starImage3 = RateUsDialog.this.getStarImage3();
                                if (starImage3 != null) {
                                    starImage3.setImageResource(com.cc.vpn.R.drawable.star_light);
                                }
                                RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage3());
                                return;
                            case com.cc.vpn.R.id.iv_score3:
                                ImageView starImage4 = RateUsDialog.this.getStarImage4();
                                if (starImage4 != null) {
                                    starImage4.setImageResource(com.cc.vpn.R.drawable.star_light);
                                }
                                RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage4());
                                return;
                            case com.cc.vpn.R.id.iv_score4:
                                ImageView starImage5 = RateUsDialog.this.getStarImage5();
                                if (starImage5 != null) {
                                    starImage5.setImageResource(com.cc.vpn.R.drawable.star_light);
                                }
                                RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage5());
                                return;
                            case com.cc.vpn.R.id.iv_score5:
                                // After the last star, reset all stars and rebind the click listeners
                                RateUsDialog.this.getHandler().postDelayed(new Runnable() {
                                    @Override // java.lang.Runnable
                                    public final void run() {
                                        // Runs 700 ms after star 5's animation ends, so all five
                                        // stars stay lit that long. It greys every star before
                                        // binding new listeners.
                                        ImageView starImage1 = RateUsDialog.this.getStarImage1();
                                        if (starImage1 != null) {
                                            starImage1.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                        }
                                        ImageView starImage2 = RateUsDialog.this.getStarImage2();
                                        if (starImage2 != null) {
                                            starImage2.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                        }
                                        ImageView starImage3 = RateUsDialog.this.getStarImage3();
                                        if (starImage3 != null) {
                                            starImage3.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                        }
                                        ImageView starImage4 = RateUsDialog.this.getStarImage4();
                                        if (starImage4 != null) {
                                            starImage4.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                        }
                                        ImageView starImage5 = RateUsDialog.this.getStarImage5();
                                        if (starImage5 != null) {
                                            starImage5.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                        }
                                        // The rebound listeners repeat the lighting, animation and
                                        // score steps of the ones from onCreateDialog, but they do
                                        // not call sendRateUsEvent. Taps after a reset therefore
                                        // log no "rateus_click" event.
                                        ImageView starImage12 = RateUsDialog.this.getStarImage1();
                                        if (starImage12 != null) {
                                            starImage12.setOnClickListener(new View.OnClickListener() {
                                                @Override // android.view.View.OnClickListener
                                                public final void onClick(View view) {
                                                    ImageView starImage13 = RateUsDialog.this.getStarImage1();
                                                    if (starImage13 != null) {
                                                        starImage13.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage22 = RateUsDialog.this.getStarImage2();
                                                    if (starImage22 != null) {
                                                        starImage22.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    ImageView starImage32 = RateUsDialog.this.getStarImage3();
                                                    if (starImage32 != null) {
                                                        starImage32.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    ImageView starImage42 = RateUsDialog.this.getStarImage4();
                                                    if (starImage42 != null) {
                                                        starImage42.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    ImageView starImage52 = RateUsDialog.this.getStarImage5();
                                                    if (starImage52 != null) {
                                                        starImage52.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage1());
                                                    RateUsDialog.this.setSelectedScore(1);
                                                }
                                            });
                                        }
                                        ImageView starImage22 = RateUsDialog.this.getStarImage2();
                                        if (starImage22 != null) {
                                            starImage22.setOnClickListener(new View.OnClickListener() {
                                                @Override // android.view.View.OnClickListener
                                                public final void onClick(View view) {
                                                    ImageView starImage13 = RateUsDialog.this.getStarImage1();
                                                    if (starImage13 != null) {
                                                        starImage13.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage22 = RateUsDialog.this.getStarImage2();
                                                    if (starImage22 != null) {
                                                        starImage22.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage32 = RateUsDialog.this.getStarImage3();
                                                    if (starImage32 != null) {
                                                        starImage32.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    ImageView starImage42 = RateUsDialog.this.getStarImage4();
                                                    if (starImage42 != null) {
                                                        starImage42.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    ImageView starImage52 = RateUsDialog.this.getStarImage5();
                                                    if (starImage52 != null) {
                                                        starImage52.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage2());
                                                    RateUsDialog.this.setSelectedScore(2);
                                                }
                                            });
                                        }
                                        ImageView starImage32 = RateUsDialog.this.getStarImage3();
                                        if (starImage32 != null) {
                                            starImage32.setOnClickListener(new View.OnClickListener() {
                                                @Override // android.view.View.OnClickListener
                                                public final void onClick(View view) {
                                                    ImageView starImage13 = RateUsDialog.this.getStarImage1();
                                                    if (starImage13 != null) {
                                                        starImage13.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage22 = RateUsDialog.this.getStarImage2();
                                                    if (starImage22 != null) {
                                                        starImage22.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage32 = RateUsDialog.this.getStarImage3();
                                                    if (starImage32 != null) {
                                                        starImage32.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage42 = RateUsDialog.this.getStarImage4();
                                                    if (starImage42 != null) {
                                                        starImage42.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    ImageView starImage52 = RateUsDialog.this.getStarImage5();
                                                    if (starImage52 != null) {
                                                        starImage52.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage3());
                                                    RateUsDialog.this.setSelectedScore(3);
                                                }
                                            });
                                        }
                                        ImageView starImage42 = RateUsDialog.this.getStarImage4();
                                        if (starImage42 != null) {
                                            starImage42.setOnClickListener(new View.OnClickListener() {
                                                @Override // android.view.View.OnClickListener
                                                public final void onClick(View view) {
                                                    ImageView starImage13 = RateUsDialog.this.getStarImage1();
                                                    if (starImage13 != null) {
                                                        starImage13.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage22 = RateUsDialog.this.getStarImage2();
                                                    if (starImage22 != null) {
                                                        starImage22.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage32 = RateUsDialog.this.getStarImage3();
                                                    if (starImage32 != null) {
                                                        starImage32.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage42 = RateUsDialog.this.getStarImage4();
                                                    if (starImage42 != null) {
                                                        starImage42.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage52 = RateUsDialog.this.getStarImage5();
                                                    if (starImage52 != null) {
                                                        starImage52.setImageResource(com.cc.vpn.R.drawable.star_grey);
                                                    }
                                                    RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage4());
                                                    RateUsDialog.this.setSelectedScore(4);
                                                }
                                            });
                                        }
                                        ImageView starImage52 = RateUsDialog.this.getStarImage5();
                                        if (starImage52 != null) {
                                            starImage52.setOnClickListener(new View.OnClickListener() {
                                                @Override // android.view.View.OnClickListener
                                                public final void onClick(View view) {
                                                    ImageView starImage13 = RateUsDialog.this.getStarImage1();
                                                    if (starImage13 != null) {
                                                        starImage13.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage22 = RateUsDialog.this.getStarImage2();
                                                    if (starImage22 != null) {
                                                        starImage22.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage32 = RateUsDialog.this.getStarImage3();
                                                    if (starImage32 != null) {
                                                        starImage32.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage42 = RateUsDialog.this.getStarImage4();
                                                    if (starImage42 != null) {
                                                        starImage42.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    ImageView starImage52 = RateUsDialog.this.getStarImage5();
                                                    if (starImage52 != null) {
                                                        starImage52.setImageResource(com.cc.vpn.R.drawable.star_light);
                                                    }
                                                    RateUsDialog.this.animateStarAndDismiss(dialog, RateUsDialog.this.getStarImage5());
                                                    RateUsDialog.this.setSelectedScore(5);
                                                }
                                            });
                                        }
                                        // Turned off so the next animation end takes the finishing
                                        // branch: a toast and dismissal for stars 1 to 4, or the
                                        // store page for star 5.
                                        RateUsDialog.this.setRatingEnabled(false);
                                        // Removes any click listener from the ll_stars container
                                        // in the dialog's view.
                                        dialog.findViewById(com.cc.vpn.R.id.ll_stars).setOnClickListener(null);
                                    }
                                }, 700L);
                                return;
                            // A view that is not one of the five stars ends the chain with no
                            // further step.
                            default:
                                return;
                        }
                    } else {
                        switch (imageView.getId()) {
                            // Rating steps off: stars 1 to 4 end the same way, with the thank-you
                            // toast and then dismissal.
                            case com.cc.vpn.R.id.iv_score1:
                                RateUsDialog.this.showThanksToast();
                                DialogUtils.dismissSafely(dialog);
                                return;
                            case com.cc.vpn.R.id.iv_score2:
                                RateUsDialog.this.showThanksToast();
                                DialogUtils.dismissSafely(dialog);
                                return;
                            case com.cc.vpn.R.id.iv_score3:
                                RateUsDialog.this.showThanksToast();
                                DialogUtils.dismissSafely(dialog);
                                return;
                            case com.cc.vpn.R.id.iv_score4:
                                RateUsDialog.this.showThanksToast();
                                DialogUtils.dismissSafely(dialog);
                                return;
                            case com.cc.vpn.R.id.iv_score5:
                                // Five stars: open the store page, in the Play Store app when it is installed
                                Context context = RateUsDialog.this.getActivity();
                                // Opening the store needs an attached activity; a detached
                                // fragment throws here.
                                if (context == null) {
                                    Intrinsics.throwNpe();
                                }
                                Intrinsics.checkExpressionValueIsNotNull(context, "activity!!");
                                // The page to open comes from StoreUtils; the same URL is used for
                                // both the app and the browser.
                                String playStoreUrl = StoreUtils.getPlayStoreUrl();
                                // When the Play Store package is installed, setPackage pins the
                                // intent to it, so no other app handles the URL. If starting it
                                // throws, for example because no matching activity is found, the
                                // URL goes to the browser instead.
                                if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                                    intent.setPackage("com.android.vending");
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        StoreUtils.openInBrowser(context, playStoreUrl);
                                    }
                                } else {
                                    // Without the Play Store package, the URL goes straight to the
                                    // browser.
                                    StoreUtils.openInBrowser(context, playStoreUrl);
                                }
                                // Dismissal follows either path, whether the app or the browser
                                // was used.
                                DialogUtils.dismissSafely(dialog);
                                return;
                            // Any other view id does nothing, and the dialog stays open.
                            default:
                                return;
                        }
                    }
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationRepeat(@NotNull Animation animation) {
                    Intrinsics.checkParameterIsNotNull(animation, "animation");
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationStart(@NotNull Animation animation) {
                    Intrinsics.checkParameterIsNotNull(animation, "animation");
                }
            });
            // Starting the animation returns at once; every later step happens in onAnimationEnd
            // above.
            imageView.startAnimation(animation);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the view cache after the view is destroyed, so no views from the old hierarchy
        // stay in the map.
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Cancelling the dialog, for example with back or a tap outside, does nothing beyond the null
     * check: no score or event is recorded.
     */
    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
    }

    /**
     * Empties the map but keeps it, so findCachedView reuses the same instance.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Checks the cache first, then searches under getView(). When there is no fragment view it
     * returns null and caches nothing. A null search result is stored, but get returns null for it
     * again, so that id is searched afresh on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            View foundView = rootView.findViewById(id);
            this.viewCache.put(id, foundView);
            return foundView;
        }
        return view;
    }
}
