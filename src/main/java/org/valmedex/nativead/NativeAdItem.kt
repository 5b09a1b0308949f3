/*
 * Turns a loaded Google native ad into a view. createView inflates the layout chosen by style,
 * then populateAdView finds the media, headline, body, call-to-action and icon views by ID, fills
 * them from the ad and registers them with the ad view. refresh destroys the held ad.
 */
package org.valmedex.nativead

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cc.goo.R
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import org.o.r.g.request.AdStyle

class NativeAdItem(
    var mNativeAd: UnifiedNativeAd, var key: String,
    var style: AdStyle
) : AdInfo(key) {

    /**
     * Set on the MediaView so that any ImageView the ad SDK adds inside it keeps its aspect ratio
     * when resized.
     */
    private class ViewHierarchyListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewRemoved(parent: View?, child: View?) {
        }

        override fun onChildViewAdded(parent: View?, child: View?) {
            if (child is ImageView) {
                child.adjustViewBounds = true
            }
        }
    }

    override fun refresh() {
        mNativeAd.destroy()
    }


    /**
     * The layout from style must contain all five IDs with the expected view types, or the !! and
     * the casts below throw.
     */
    private fun populateAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Locate the mediaView
        val mediaView =
            adView.findViewById<MediaView>(R.id.native_ad_main_image)
        adView.mediaView = mediaView
        mediaView.setOnHierarchyChangeListener(ViewHierarchyListener())

        // Locate the other view
        adView.headlineView =
            adView.findViewById(R.id.native_ad_title) //1.headline
        adView.bodyView = adView.findViewById(R.id.native_ad_text) //2.text
        adView.callToActionView = adView.findViewById(R.id.native_ad_cta) //3.CTA
        adView.iconView = adView.findViewById(R.id.native_ad_icon_image) //4.icon
        (adView.headlineView as TextView).setText(nativeAd.headline)
        // A missing body or call to action is hidden with INVISIBLE, which keeps its space in the
        // layout, while a missing icon uses GONE and collapses.
        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).setText(nativeAd.body)
        }

        // button
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as TextView).setText(nativeAd.callToAction)
        }


        // optional
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd)
    }


    fun createView(context: Context): View? {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the root's layout params are ignored until the caller adds
        // the view to a container.
        val adView = inflater.inflate(style.layoutId(), null) as UnifiedNativeAdView
        populateAdView(mNativeAd, adView)
        return adView
    }


}
