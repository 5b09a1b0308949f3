/*
 * Base activity that picks a theme variant from Firebase Remote Config and draws content under a
 * transparent status bar. onCreate applies the theme before super.onCreate so that views inflated
 * later use it, then adjusts the window. Subclasses get both behaviours just by extending it.
 */
package com.cc.vpn.ui.activity

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.cc.vpn.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.o.r.g.log.Logger

open class OriginActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
    }

    /**
     * theme_style values 1 to 5 select styles S1 to S5. Any other value, including the 0 that
     * Remote Config returns for an unset key, keeps the manifest theme.
     */
    private fun applyTheme() {
        val themeType = FirebaseRemoteConfig.getInstance().getLong("theme_style")
        Logger.log("OriginActivity", "applyTheme: $themeType")
        if (themeType == 1L) {
            setTheme(R.style.MyAppTheme_S1)
        } else if (themeType == 2L) {
            setTheme(R.style.MyAppTheme_S2)
        } else if (themeType == 3L) {
            setTheme(R.style.MyAppTheme_S3)
        } else if (themeType == 4L) {
            setTheme(R.style.MyAppTheme_S4)
        } else if (themeType == 5L) {
            setTheme(R.style.MyAppTheme_S5)
        }
    }

    fun setStatusBarTransparent(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        val window = activity.window
        // On Lollipop and later the window lays out behind the status bar and paints it fully
        // transparent. KitKat falls back to the translucent flag, and earlier versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)//先去除之前的状态栏设置
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or option
            window.statusBarColor = Color.parseColor("#00000000")//设置透明色
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyTheme()
        super.onCreate(savedInstanceState)

        setStatusBarTransparent(this)
    }

}
