/*
 * Shows the about screen with the app version, a card that opens the app's store listing and a
 * card that opens the privacy policy. The toolbar's up button routes through onBackPressed, which
 * also finishes the activity.
 */
package com.cc.vpn.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cc.vpn.R
import com.cc.vpn.design.StyleableConstrainLayout
import org.o.r.g.ui.StoreUtils

class AboutActivity : OriginActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val versionName = findViewById<TextView>(R.id.about_version)
        // Version text is prefixed with "V ", so a version name of 1.2 shows as "V 1.2".
        versionName.text = "V " + StoreUtils.getVersionName()
        findViewById<StyleableConstrainLayout>(R.id.frameLayout).setOnClickListener {
            val ctx: Context = this
            // The listing URL is built from this app's own package name.
            val url = "https://play.google.com/store/apps/details?id=" + packageName
            // Prefer the Play Store app, fall back to the browser
            if (StoreUtils.isPackageInstalled(ctx, "com.android.vending")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Restricting the intent to the store package keeps other apps that handle the URL
                // from being offered.
                intent.setPackage("com.android.vending");
                // If the store app cannot start the intent, the exception is logged and the
                // browser is used instead.
                try {
                    ctx.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace();
                    StoreUtils.openInBrowser(ctx, url)
                }
            } else {
                StoreUtils.openInBrowser(ctx, url)
            }
        }
        findViewById<StyleableConstrainLayout>(R.id.about_privacy_policy_card)
            .setOnClickListener {
                PrivacyPolicyActivity.launch(this, true);
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
