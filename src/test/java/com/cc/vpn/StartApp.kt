/*
 * start runs follow once per start.runs and tears the back stack down between runs. follow keeps
 * shown as a back stack of controllers, each with the intent that opened it. For at most
 * start.screens steps it picks the next screen: one the app started, one a result is handed back
 * to, or one a tap opens. show idles the looper and takes a screenshot, and tap spends each name
 * of taps at most once.
 */
package com.cc.vpn

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.dorravio.server.ConfigServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.strongswan.android.logic.VpnStateService
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the app as Android would. Robolectric builds the Application the
 * manifest names, then this opens the manifest's launcher activity, runs the main looper, follows each
 * activity the app itself starts, prints every screen it reaches and writes target/screenshots/<Activity>.png.
 * A screen that starts nothing by itself waits for the user: the first view named in -Dstart.tap
 * (view ids, comma-separated, android:id/text1 for a framework id; default tv_continue, the terms screen's
 * button) that the screen holds is pressed as a user would, once; a screen the press opens nothing from is
 * shown again. A screen that finishes hands its result back to the one below, which shows
 * again; a system screen (the VPN consent) is answered OK, as a user agreeing.
 * Not a test of its own (no *Test name): `mvn -B test-compile exec:exec@start` runs it through JUnitCore.
 * The config server in stubs/ runs meanwhile, on a free port the system property config.server names.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * A getter, so each use takes the shadow of the current main looper rather than one captured
     * when the object was made.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * idleFor advances Robolectric's clock by this much, running delayed tasks without real
     * waiting.
     */
    private val wait = Duration.ofSeconds(System.getProperty("start.wait", "10").toLong())
    /**
     * Mutable because each name is removed once pressed; blank names, as from a trailing comma,
     * are dropped.
     */
    private val taps = System.getProperty("start.tap", "tv_continue").split(',').filter { it.isNotBlank() }.toMutableList()
    /**
     * Newest last. The intent is the one that started that screen, kept so its result can be
     * matched in the screen below.
     */
    private val shown = mutableListOf<Pair<ActivityController<Activity>, Intent>>()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // What Android does at process start and Robolectric leaves out: the manifest's process
        // lifecycle provider runs, and the engine's bound service is there to bind.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // Binding to VpnStateService now returns the binder of a service that Robolectric created.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java),
            Robolectric.setupService(VpnStateService::class.java).onBind(null)
        )
        // Caps the steps of each run, default 8; each new screen, result hand-back or system
        // screen uses one.
        val screens = System.getProperty("start.screens", "8").toInt()
        for (run in 1..System.getProperty("start.runs", "1").toInt()) {
            if (run > 1) {
                // The user leaves every screen and opens the app again, its process still running.
                println("leave the app and open it again")
                shown.asReversed().forEach { it.first.pause().stop().destroy() }
                shown.clear()
                looper.idleFor(wait)
                // Drains the starts queued while leaving, so the next run follows only the launch
                // intent.
                while (shadowOf(app).nextStartedActivity != null) continue
            }
            // A null launch intent ends the run at once, since follow breaks when nothing is
            // shown.
            follow(app, app.packageManager.getLaunchIntentForPackage(app.packageName), screens)
        }
    }

    private fun follow(app: android.app.Application, first: Intent?, screens: Int) {
        var intent = first
        for (i in 1..screens) {
            val top = shown.lastOrNull()
            if (intent == null) {
                // Nothing new: a screen that finished itself gives its result to the one below.
                if (top == null || !top.first.get().isFinishing || shown.size < 2) break
                shown.removeAt(shown.size - 1)
                val (below, _) = shown.last()
                // receiveResult matches the intent that started the finishing screen to its
                // request. The screen below then gets onActivityResult with the finished screen's
                // result code and data.
                shadowOf(below.get()).receiveResult(top.second, shadowOf(top.first.get()).resultCode, shadowOf(top.first.get()).resultIntent)
                top.first.pause().stop().destroy()
                below.restart().resume()
                show(i, below)
            } else if (intent.component?.packageName != app.packageName) {
                // what it was asked to show: a link, or what a chooser offers
                val shows = intent.dataString ?: intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.extras
                println("screen $i: system screen $intent" + (shows?.let { ", showing $it" } ?: "") + ", answered OK")
                // the screen below pauses under it and resumes with the answer
                top?.let { it.first.pause(); shadowOf(it.first.get()).receiveResult(intent, Activity.RESULT_OK, null); it.first.resume() }
                looper.idleFor(wait)
            } else {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                // As on a device: the screen left is paused, the new one shown, then the old one stopped
                // (and destroyed when it finished itself).
                top?.first?.pause()
                // setup drives the new screen through create, start and resume, and makes it
                // visible.
                val controller = Robolectric.buildActivity(cls, intent).setup()
                top?.first?.stop()
                // A screen that finished itself leaves the stack, so results never go to it.
                if (top?.first?.get()?.isFinishing == true) {
                    top.first.destroy()
                    shown.remove(top)
                }
                shown.add(controller to intent)
                show(i, controller)
            }
            val activity = shown.last().first.get()
            // A started activity wins. A finished screen yields null, so the next step hands its
            // result back; otherwise a tap is tried.
            intent = shadowOf(app).nextStartedActivity ?: if (activity.isFinishing) null else tap(activity)
        }
    }

    private fun show(i: Int, controller: ActivityController<Activity>) {
        val activity = controller.get()
        // Idling first lets delayed work run, so the finished mark and the screenshot show the
        // settled screen.
        looper.idleFor(wait)
        println("screen $i: ${activity.javaClass.name}" + if (activity.isFinishing) " (finished)" else "")
        screenshot(activity)
    }

    private fun tap(activity: Activity): Intent? {
        for (name in taps) {
            if (name == "back") {
                println("  back")
                // Returning right after the removal keeps the loop from going on over the changed
                // list.
                taps.remove(name)
                activity.onBackPressed()
                looper.idleFor(wait)
                return shadowOf(activity.application).nextStartedActivity
            }
            // A full name such as android:id/text1 carries its own package and type, so
            // getIdentifier ignores the ones passed; 0 means no such id.
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            val view = if (id == 0) null else activity.findViewById<View>(id)
            // Names not found on this screen stay in the list for later screens.
            if (view == null || view.visibility != View.VISIBLE) continue
            println("  tap: $name")
            taps.remove(name)
            // A row of a list is pressed as the list's item, as a touch on it would be.
            val list = view.parent as? AdapterView<*>
            // performItemClick reaches the list's OnItemClickListener, which a click on the row
            // view alone would not.
            if (list == null) view.performClick() else list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
            looper.idleFor(wait)
            val next = shadowOf(activity.application).nextStartedActivity
            // Nothing opened: the screen as the press left it.
            if (next == null) screenshot(activity)
            return next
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
        // Before layout the decor view has no size, and a bitmap with width or height 0 can't be
        // created.
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file is named by activity class, so a screen shown again overwrites its earlier
        // picture.
        val out = File("target/screenshots/${activity.javaClass.simpleName}.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: $out")
    }
}
