package com.cc.vpn

import android.app.Activity
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.dorravio.server.ConfigServer
import org.junit.AfterClass
import org.junit.BeforeClass
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.strongswan.android.logic.VpnStateService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the app as Android would. Robolectric builds the Application the
 * manifest names, then this opens the manifest's launcher activity, runs the main looper, follows each
 * activity the app itself starts, prints every screen it reaches and writes target/screenshots/<Activity>.png.
 * A screen that starts nothing by itself waits for the user: the first shown view named in -Dstart.tap
 * (view ids, comma-separated; default tv_continue, the terms screen's button) is pressed as a user would.
 * Not a test of its own (no *Test name): `mvn -B test-compile exec:exec@start` runs it through JUnitCore.
 * The config server in stubs/ runs meanwhile, on a free port the system property config.server names.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // Android creates a bound service on request; Robolectric is handed the engine's state service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java),
            Robolectric.setupService(VpnStateService::class.java).onBind(null)
        )
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screens = System.getProperty("start.screens", "8").toInt()
        val wait = Duration.ofSeconds(System.getProperty("start.wait", "10").toLong())
        val taps = System.getProperty("start.tap", "tv_continue").split(',').filter { it.isNotBlank() }
        var previous: ActivityController<Activity>? = null
        for (i in 1..screens) {
            if (intent == null) break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            // As on a device: the screen left is paused, the new one shown, then the old one stopped
            // (and destroyed when it finished itself).
            previous?.pause()
            val controller = Robolectric.buildActivity(cls, intent).setup()
            previous?.stop()
            if (previous?.get()?.isFinishing == true) previous.destroy()
            previous = controller
            val activity = controller.get()
            looper.idleFor(wait)
            println("screen $i: ${cls.name}" + if (activity.isFinishing) " (finished)" else "")
            screenshot(activity)
            intent = shadowOf(app).nextStartedActivity ?: tap(activity, taps)
        }
    }

    private fun tap(activity: Activity, taps: List<String>): android.content.Intent? {
        for (name in taps) {
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            val view = if (id == 0) null else activity.findViewById<View>(id)
            if (view == null || !view.isShown) continue
            println("  tap: $name")
            view.performClick()
            looper.idle()
            return shadowOf(activity.application).nextStartedActivity
        }
        return null
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startConfigServer() {
            // sets config.server to the port it listens on
            ConfigServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopConfigServer() {
            ConfigServer.stop()
        }
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/${activity.javaClass.simpleName}.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: $out")
    }
}
