/*
 * Shows a web page in a WebView and chooses the toolbar title from a boolean extra that says
 * whether the privacy policy or the terms of use was requested. Callers open it through launch,
 * which sets that extra. onCreate reads the extra, builds the toolbar, configures the WebView with
 * setupWebView and loads the page. A progress bar is shown while a page loads and hidden when it
 * finishes. The back key walks the WebView's history before it leaves the screen.
 */
package com.cc.vpn.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import com.cc.vpn.R

/**
 * Activity class hosting the WebView with the privacy policy
 *
 * @property isPrivacyPolicy boolean indicating whether privacy policy or terms of use to be displayed
 */
class PrivacyPolicyActivity : OriginActivity() {
    /**
     * Defaults to true, and onCreate also falls back to true when the extra is missing.
     */
    private var isPrivacyPolicy = true


    fun setupWebView(){
        val webSettings: WebSettings = findViewById<WebView>(R.id.policy_webview).settings
        // A wide viewport with overview mode fits the page to the screen width; zooming is allowed
        // by gesture, with the on-screen zoom buttons hidden.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.loadsImagesAutomatically = true // 是否加载图片
        webSettings.defaultTextEncodingName = "utf-8"
        // This later assignment replaces the cache mode set above, so pages load from the network
        // without using the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        findViewById<WebView>(R.id.policy_webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The progress bar is looked up by id in each callback; these two overrides keep
                // it visible only between page start and page finish.
                findViewById<ContentLoadingProgressBar>(R.id.progress_bar).hide()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ContentLoadingProgressBar>(R.id.progress_bar).show()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) view?.loadUrl(url)
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

    }
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_policy)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        isPrivacyPolicy = intent.getBooleanExtra("webview_is_privacy_policy", true)

        supportActionBar!!.title =
            if (isPrivacyPolicy) getString(R.string.activity_toolbar_title_policy) else getString(
                R.string.about_term_use
            )

        setupWebView()

        if (isPrivacyPolicy) {
            findViewById<WebView>(R.id.policy_webview).loadUrl(
                "https://docs.example/privacy-policy.html"
            )
        } else {
            findViewById<WebView>(R.id.policy_webview).loadUrl(
                "https://docs.example/privacy-policy.html"
            )

        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through pages visited inside the WebView first and leaves the screen only
        // when there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.policy_webview).canGoBack()) {
            findViewById<WebView>(R.id.policy_webview).goBack()   //后退
            return true    //已处理
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The extra goes under the same key that onCreate reads. If only one of the two keys
         * changed, the screen would always show the privacy-policy title.
         */
        fun launch(caller: AppCompatActivity, isPrivacyPolicy: Boolean) {
            val intent = Intent(caller, PrivacyPolicyActivity::class.java)
            intent.putExtra("webview_is_privacy_policy", isPrivacyPolicy)
            caller.startActivity(intent)
        }

    }
}
