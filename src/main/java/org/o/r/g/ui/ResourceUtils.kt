/*
 * Converts dp and sp to pixels, and turns country or variant names into drawable or string
 * resource ids. The flag methods share one path: an empty name gives -1, otherwise a prefix is
 * added, the name is lower-cased with the default locale, and it is looked up by name in the
 * application package.
 */
package org.o.r.g.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.cc.vpn.App
import java.util.Locale

object ResourceUtils {

    fun dpToPx(resources: Resources, dp: Float): Float {
        val scale = resources.getDisplayMetrics().density
        // The added 0.5f rounds when a caller truncates the result; for example, 3 dp at density
        // 1.5 gives 5.0, so truncation yields 5 rather than 4.
        return dp * scale + 0.5f
    }

    fun spToPx(resources: Resources, sp: Float): Float {
        val scale = resources.getDisplayMetrics().scaledDensity
        // Uses scaledDensity, which follows the user's font size, and returns the product without
        // any rounding offset.
        return sp * scale
    }


    /**
     * get compatible drawable, in case pre v21 doesn't have getDrawable(...)
     */
    fun getCompatDrawable(context: Context, id: Int): Drawable? {
        val ctx= context.applicationContext
        if (Build.VERSION.SDK_INT >= 21) {
            return ContextCompat.getDrawable(ctx, id)
        } else {
            return ctx.resources.getDrawable(id)
        }
    }


    fun getFlagResId(name: String?): Int {
        if (TextUtils.isEmpty(name)) {
            return -1
        }
        try {
            var name = name
            name = "flag_" + name
            name = name.lowercase(Locale.getDefault())
            return getDrawableResId(name)
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    /**
     * With no variant the name is flag_<name>. With the security variant, only flag_opt gains
     * _choosed when chosen. Any other variant drops the country and uses mock_flag_<variant>,
     * adding _choosed when chosen; for example, variant gold with choosed true gives
     * mock_flag_gold_choosed.
     */
    fun getFlagVariantResId(name: String?, choosed: Boolean, variant: String?): Int {
        if (TextUtils.isEmpty(name)) {
            return -1
        }
        try {
            var name = name
            name = "flag_" + name
            if (!TextUtils.isEmpty(variant)) {
                if (variant == "security") {
                    if (choosed) {
                        // name already carries the "flag_" prefix, so this matches an original name of "opt"
                        if ("flag_opt".equals(name, true)) {
                            name = "${name}_choosed"
                        }
                    }
                } else {
                    name = "mock_flag_" + variant

                    if (choosed) {
                        name = "${name}_choosed"
                    }
                }
            }

            name = name.lowercase(Locale.getDefault())
            return getDrawableResId(name)
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    fun getStringFlagResId(name: String?): Int {
        if (TextUtils.isEmpty(name)) {
            return -1
        }
        try {
            var name = name
            name = "flag_str_" + name
            name = name.lowercase(Locale.getDefault())
            return getStringResId(name)
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    /**
     * @param resourceName 资源名称
     * @return 资源的id
     */
    fun getDrawableResId(resourceName: String): Int {
        // getIdentifier returns 0 when no drawable has that name, so the flag methods can return 0
        // as well as -1 when nothing matches.
        return App.application.getResources().getIdentifier(
            resourceName, "drawable",
            App.application.getPackageName()
        )
    }

    fun getStringResId(resourceName: String): Int {
        return App.application.getResources().getIdentifier(resourceName, "string", App.application.getPackageName())
    }
}
