/*
 * Runs a results screen that shows a native ad, a toolbar, a share button and a five-star rating
 * row. onCreateView registers the fragment with EventBus and onDestroyView unregisters it, so
 * onSuccess can add a late-loaded ad while the view exists. onViewCreated sets up the ad, toolbar,
 * view model and share button, then calls bindScoreStars. Tapping a star records score, logs an
 * analytics event and starts animateStar, whose end callback picks what happens next: it chains
 * through stars while isAnimating is true, or otherwise shows a toast (stars 1 to 4) or opens the
 * store page (star 5). The view model is created in onViewCreated and released in onDestroyView.
 */
package org.jalnevex.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cc.goo.AdManager
import com.cc.vpn.App
import com.cc.vpn.R
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.HashMap
import org.app.analytics.AnalyticsLogger
import org.o.r.g.event.EventBus
import org.o.r.g.request.AdRequest2
import org.o.r.g.effect.AdRequestFactory
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.log.Logger
import org.o.r.g.ui.StoreUtils
import org.o.r.g.vip.VipStatus

/**
 * Implements EventBus.ResultAdListener, so the ad callbacks below run only between registerResult
 * in onCreateView and unregisterResult in onDestroyView.
 */
class ResultFragment2 : Fragment(), EventBus.ResultAdListener {
    /**
     * Assigned in onViewCreated; onDestroyView calls release on it, which needs onViewCreated to
     * have run first.
     */
    private lateinit var viewModel: ResultViewModel
    /**
     * Filled by onCreate from the "region_name", "server_ip" and "country_code" arguments that
     * newInstance writes; they stay null when the fragment has no arguments.
     */
    private var regionName: String? = null
    private var serverIp: String? = null
    private var countryCode: String? = null
    /**
     * Decides which branch animateStar's end callback takes: true chains the light-up animation on
     * through star 5, false treats the animated star as the user's final choice.
     */
    var isAnimating = false
    /**
     * Holds the last star count picked (1 to 5); it stays 0 until a star is tapped.
     */
    var score = 0

    /**
     * Handler() binds to the looper of the thread that constructs the fragment; it runs the 700 ms
     * delayed reset at the end of the star chain.
     */
    var handler = Handler()


    /**
     * Converts milliseconds to HH:MM:SS. Leftover milliseconds are truncated by integer division.
     * For example, 3,723,999 ms gives 3723 s, which formats as 01:02:03. Hours do not wrap at
     * 24: 360,000 s prints as 100:00:00.
     */
    fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        return java.lang.String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }


    /**
     * Passes activity as the toast context, so it has to run while the fragment is attached.
     */
    fun showScoreToast() {
        Toast.makeText(activity, R.string.dialog_score_toast_msg2, Toast.LENGTH_LONG).show()
    }

    /**
     * Must run after the view exists, because requireView throws otherwise; onViewCreated calls it
     * last. Each listener looks the five stars up again on every click. Example: tapping the third
     * star lights stars 1 to 3, greys 4 and 5, animates star 3, sets score to 3 and logs "3".
     */
    fun bindScoreStars() {
        requireView().findViewById<ImageView?>(R.id.iv_score1)?.setOnClickListener {
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                ?.setImageResource(R.drawable.star_grey)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                ?.setImageResource(R.drawable.star_grey)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                ?.setImageResource(R.drawable.star_grey)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                ?.setImageResource(R.drawable.star_grey)
            // Starting the animation after the images change means its end callback sees the new
            // star state.
            animateStar(requireView().findViewById<ImageView?>(R.id.iv_score1))
            score = 1
            // The Int is turned into a String because logRateEvent takes its value as text.
            logRateEvent("" + score)
        }

        requireView().findViewById<ImageView?>(R.id.iv_score2)?.setOnClickListener {
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                ?.setImageResource(R.drawable.star_grey)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                ?.setImageResource(R.drawable.star_grey)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                ?.setImageResource(R.drawable.star_grey)
            animateStar(requireView().findViewById<ImageView?>(R.id.iv_score2))
            score = 2
            logRateEvent("" + score)
        }

        requireView().findViewById<ImageView?>(R.id.iv_score3)?.setOnClickListener {
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                ?.setImageResource(R.drawable.star_grey)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                ?.setImageResource(R.drawable.star_grey)
            animateStar(requireView().findViewById<ImageView?>(R.id.iv_score3))
            score = 3
            logRateEvent("" + score)
        }

        requireView().findViewById<ImageView?>(R.id.iv_score4)?.setOnClickListener {
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                ?.setImageResource(R.drawable.star_grey)
            animateStar(requireView().findViewById<ImageView?>(R.id.iv_score4))
            score = 4
            logRateEvent("" + score)
        }

        requireView().findViewById<ImageView?>(R.id.iv_score5)?.setOnClickListener {
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                ?.setImageResource(R.drawable.star_light)
            requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                ?.setImageResource(R.drawable.star_light)
            animateStar(requireView().findViewById<ImageView?>(R.id.iv_score5))
            score = 5
            logRateEvent("" + score)
        }
    }

    //上报打分点击事件
    fun logRateEvent(score: String) {
        // Holds only the score; it is copied into the bundle after the common parameters, so a
        // common key named "rateus_score" would be overwritten.
        val map: MutableMap<String, String> = HashMap()
        map["rateus_score"] = score

        // Collects every value in put order, each followed by a comma, for the "mix" field.
        var params = ""
        val bundle = Bundle()

        // Copies the shared analytics parameters into the bundle first and appends each value to
        // params.
        for (key in AnalyticsLogger.getCommonParams().keys) {
            val value = AnalyticsLogger.getCommonParams()[key]
            params += "$value,"
            bundle.putString(key, value)
        }

        // Adds the score entry after the common ones, which also puts the score after them in
        // params.
        for (key in map.keys) {
            val value = map[key]
            params += "$value,"
            bundle.putString(key, value)
        }
        // An empty or null stored country is swapped for a fixed placeholder so the event always
        // carries ip_country.
        var ipCountry = AppPrefs.getInstance(App.application).ipCountry
        if (TextUtils.isEmpty(ipCountry)) ipCountry = "defalut"
        bundle.putString("ip_country", ipCountry)
        // Logged as "vip" or "common" from VipStatus; the same label is added to params below.
        bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        // DateFormat's "HH" pattern gives the local hour as two digits, 00 to 23.
        bundle.putString(
            "local_time",
            DateFormat.format("HH", System.currentTimeMillis()).toString()
        )

        //参数混合
        params += (if (VipStatus.isVip()) "vip" else "common").plus(",")
        // The hour is read from the clock again for mix. Example: common values a and b, score 4,
        // a non-VIP user at 14:xx gives mix "a,b,4,common,14," with a trailing comma.
        params += DateFormat.format("HH", System.currentTimeMillis()).toString().plus(",")
        bundle.putString(
            "mix",
            params
        )


        // The event is written to the local log before it is sent, so it shows up even if Firebase
        // fails.
        Logger.log("rateus_click", bundle.toString())

        // Any exception from FirebaseAnalytics is caught and printed, so a failed report never
        // breaks the click handler.
        try {
            FirebaseAnalytics.getInstance(App.application).logEvent("rateus_click", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads back the arguments written by newInstance; the keys must match the ones used there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            regionName = bundle.getString("region_name")
            serverIp = bundle.getString("server_ip")
            countryCode = bundle.getString("country_code")
        }
    }

    /**
     * Plays the star_show animation on one star; the end callback then either chains or acts on
     * the final choice. A null star does nothing. Calling it again from inside onAnimationEnd is
     * how the lighting moves from one star to the next.
     */
    fun animateStar(v: ImageView?) {
        //点赞星动画
        if (v == null) return
        // activity!! throws if the fragment is detached when a star is animated.
        val scaleAnimation = AnimationUtils.loadAnimation(activity!!.applicationContext, R.anim.star_show)
        // The listener is attached before startAnimation, so onAnimationEnd fires for this run.
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // isAnimating is read when the animation ends, not when it starts, so a change
                // made during the animation takes effect.
                if (isAnimating) {
                    when (v.id) {

                        // Each step lights the next star and animates it; starting from star 1
                        // this runs 1, 2, 3, 4, 5 and then reaches the reset branch.
                        R.id.iv_score1 -> {
                            view?.findViewById<AppCompatImageView?>(R.id.iv_score2)
                                ?.setImageResource(R.drawable.star_light)
                            animateStar(view?.findViewById<ImageView?>(R.id.iv_score2))
                        }

                        R.id.iv_score2 -> {
                            view?.findViewById<AppCompatImageView?>(R.id.iv_score3)
                                ?.setImageResource(R.drawable.star_light)
                            animateStar(view?.findViewById<ImageView?>(R.id.iv_score3))
                        }

                        R.id.iv_score3 -> {
                            view?.findViewById<AppCompatImageView?>(R.id.iv_score4)
                                ?.setImageResource(R.drawable.star_light)
                            animateStar(view?.findViewById<ImageView?>(R.id.iv_score4))
                        }

                        R.id.iv_score4 -> {
                            view?.findViewById<AppCompatImageView?>(R.id.iv_score5)
                                ?.setImageResource(R.drawable.star_light)
                            animateStar(view?.findViewById<ImageView?>(R.id.iv_score5))
                        }

                        // End of the chain: after 700 ms every star turns grey, the click
                        // listeners are set again and isAnimating is cleared.
                        R.id.iv_score5 -> {
                            // The delayed block reads view with ?., so if the view is gone by then
                            // the star lookups are skipped instead of crashing.
                            handler.postDelayed({
                                view?.findViewById<AppCompatImageView?>(R.id.iv_score1)
                                    ?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<AppCompatImageView?>(R.id.iv_score2)
                                    ?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<AppCompatImageView?>(R.id.iv_score3)
                                    ?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<AppCompatImageView?>(R.id.iv_score4)
                                    ?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<AppCompatImageView?>(R.id.iv_score5)
                                    ?.setImageResource(R.drawable.star_grey)

                                // These listeners replace the ones from bindScoreStars. They light
                                // the stars and set score the same way, but do not call
                                // logRateEvent.
                                view?.findViewById<ImageView?>(R.id.iv_score1)?.setOnClickListener {
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                                        ?.setImageResource(R.drawable.star_grey)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                                        ?.setImageResource(R.drawable.star_grey)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                                        ?.setImageResource(R.drawable.star_grey)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                                        ?.setImageResource(R.drawable.star_grey)
                                    animateStar(requireView().findViewById<ImageView?>(R.id.iv_score1))
                                    score = 1
                                }

                                view?.findViewById<ImageView?>(R.id.iv_score2)?.setOnClickListener {
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                                        ?.setImageResource(R.drawable.star_grey)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                                        ?.setImageResource(R.drawable.star_grey)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                                        ?.setImageResource(R.drawable.star_grey)
                                    animateStar(requireView().findViewById<ImageView?>(R.id.iv_score2))
                                    score = 2
                                }

                                view?.findViewById<ImageView?>(R.id.iv_score3)?.setOnClickListener {
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                                        ?.setImageResource(R.drawable.star_grey)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                                        ?.setImageResource(R.drawable.star_grey)
                                    animateStar(requireView().findViewById<ImageView?>(R.id.iv_score3))
                                    score = 3
                                }

                                view?.findViewById<ImageView?>(R.id.iv_score4)?.setOnClickListener {
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                                        ?.setImageResource(R.drawable.star_grey)
                                    animateStar(requireView().findViewById<ImageView?>(R.id.iv_score4))
                                    score = 4
                                }

                                view?.findViewById<ImageView?>(R.id.iv_score5)?.setOnClickListener {
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score1)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score2)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score3)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score4)
                                        ?.setImageResource(R.drawable.star_light)
                                    requireView().findViewById<AppCompatImageView?>(R.id.iv_score5)
                                        ?.setImageResource(R.drawable.star_light)
                                    animateStar(requireView().findViewById<ImageView?>(R.id.iv_score5))
                                    score = 5
                                }
                                // Cleared last, so the next animation end takes the final-choice
                                // branch instead of chaining.
                                isAnimating = false
                            }, 700)
                        }
                    }
                } else {
                    // Final-choice branch: stars 1 to 4 all show the same toast and only star 5
                    // leads to the store.
                    when (v.id) {

                        R.id.iv_score1 -> {
                            showScoreToast()
                        }

                        R.id.iv_score2 -> {
                            showScoreToast()
                        }

                        R.id.iv_score3 -> {
                            showScoreToast()
                        }
                        R.id.iv_score4 -> {
                            showScoreToast()
                        }

                        // Opens the store page returned by StoreUtils.getPlayStoreUrl; activity!!
                        // throws if the fragment has detached by the time the animation ends.
                        R.id.iv_score5 -> {
                            val context: Context = activity!!
                            val url = StoreUtils.getPlayStoreUrl()
                            // When com.android.vending is installed, the intent is limited to that
                            // package; if starting it throws, the same URL is opened in a browser.
                            if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                intent.setPackage("com.android.vending")
                                try {
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    StoreUtils.openInBrowser(context, url)
                                }
                            } else {
                                // Without that package, the URL goes straight to the browser.
                                StoreUtils.openInBrowser(context, url)
                            }
                        }
                    }
                }
            }
        })
        // Starts the animation whose end callback was set up above.
        v.startAnimation(scaleAnimation)
    }


    /**
     * The view is inflated without being attached to container; the fragment manager attaches it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registering here pairs with the unregister in onDestroyView, so ad events reach this
        // fragment only while it has a view.
        EventBus.registerResult(this)
        return inflater.inflate(R.layout.result_fragment, container, false)
    }

    /**
     * Unregisters before releasing the view model and before the superclass call, so no ad
     * callback arrives during teardown.
     */
    override fun onDestroyView() {
        EventBus.unregisterResult(this)
        viewModel.release()
        super.onDestroyView()
    }

    /**
     * Order matters: the ad and toolbar need the inflated view, and bindScoreStars runs after the
     * other views are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only checks whether an ad for the result-card request is already cached; the view itself
        // is fetched with a separately built "result_card_native" request marked as preload.
        if (AdManager.Companion.getInstance(
                activity!!.applicationContext).hasCachedAd(AdRequestFactory.createResultCardRequest(true))) {
            // As in onSuccess, a null from getNativeView adds nothing and leaves the container as
            // inflated.
            val adv: View? = AdManager.Companion.getInstance(activity!!.applicationContext).getNativeView(AdRequest2("result_card_native").apply { this.preload = true })
            if (adv != null) {
                requireView().findViewById<FrameLayout>(R.id.result_ad_container).addView(adv)
                requireView().findViewById<FrameLayout>(R.id.result_ad_container).visibility = View.VISIBLE
            }
        }


        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Clears the toolbar title so the action bar shows the up arrow with no title text.
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle("")

        // The view model is scoped to this fragment, so it survives configuration changes; load is
        // called before the timer is observed.
        viewModel = ViewModelProviders.of(this).get(ResultViewModel::class.java)
        viewModel.load()
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed; the
        // callback returns early if the activity is gone or finishing.
        viewModel.timer.observe(viewLifecycleOwner, Observer {
            if (activity == null || activity!!.isFinishing) {
                return@Observer
            }

        })

            // Sharing sends the store URL as plain text through the system chooser.
            requireView().findViewById<AppCompatImageView>(R.id.share_img).setOnClickListener {
                val shareIntent = Intent()//intent用于存放将要分享的内容
                shareIntent.action = Intent.ACTION_SEND//分享（入口）
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                   StoreUtils.getPlayStoreUrl())
                shareIntent.type = "text/plain"
                // Wrapping in createChooser makes the system show the app picker each time instead
                // of using a default app.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)))


            }

        // Called last so that requireView in each star listener finds the fully set-up layout.
        bindScoreStars()

    }

    /**
     * Called through EventBus when an ad finishes loading; from names the placement.
     */
    override fun onSuccess(from: String?) {
        // Skips the work if the fragment is detached or its activity is closing, so no ad is added
        // to a screen that is going away.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        val adContainer = requireView().findViewById<FrameLayout>(R.id.result_ad_container)
        // An ad is added only when the container is still empty, which avoids duplicating one
        // placed in onViewCreated. It also requires the event to name "result_card_native"; events
        // for other placements, or a null from, are ignored.
        if (adContainer?.childCount == 0 && from.equals("result_card_native")) {
            // Fetched with the factory's result-card request, marked as preload, unlike the direct
            // AdRequest2 used in onViewCreated.
            val adv: View? =
                AdManager.Companion.getInstance(activity!!.applicationContext).getNativeView(
                    AdRequestFactory.createResultCardRequest(true).apply { this.preload = true })
            if (adv != null) {
                // The container is looked up again and reached with ?., so a missing view adds
                // nothing.
                requireView().findViewById<FrameLayout>(R.id.result_ad_container)?.addView(adv)
                requireView().findViewById<FrameLayout>(R.id.result_ad_container)?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Failed ad loads need no handling here; the container keeps the state it was inflated with.
     */
    override fun onFailure(from: String?, code: String?) {
    }

    /**
     * Ad clicks need no handling on this screen.
     */
    override fun onClick(from: String?) {
    }

    companion object {
        /**
         * Puts the three values under the keys onCreate reads; null values are stored and read
         * back as null.
         */
        fun newInstance(regionName: String?, serverIp: String?, countryCode: String?): ResultFragment2 {
            val fragment = ResultFragment2()
            val bundle = Bundle()
            bundle.putString("region_name", regionName)
            bundle.putString("server_ip", serverIp)
            bundle.putString("country_code", countryCode)
            // Passing the values as arguments rather than fields lets them survive when the system
            // recreates the fragment.
            fragment.arguments = bundle
            return fragment
        }
    }

}
