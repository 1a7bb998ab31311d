package com.meldemex.scarygames

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.math.roundToInt

/**
 * Does a phone's part for the app under Robolectric, in the start and in the tests: it sets up the
 * lifecycle initializer that a phone's host creates from the manifest, starts each screen that
 * the app asks for and closes each one that finishes, hands results back, and lets time pass.
 * What the app opens outside itself (the store, the browser, the file picker) is kept in [opened].
 */
class Phone(private val onScreen: (Activity) -> Unit = {}) {
    val app: Application = RuntimeEnvironment.getApplication()
    val opened = mutableListOf<Intent>()
    private val screens = mutableListOf<ActivityController<out Activity>>()

    init {
        // A real device creates this provider from the manifest. Here it is set up by hand, so
        // ProcessLifecycleOwner sees the screens start and stop.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "${app.packageName}.lifecycle-process")
    }

    // Throws when no screen is open.
    val top: Activity get() = screens.last().get()

    /** Starts the app from its launcher icon. */
    fun launch() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val activity = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo
        start(launcher.setClassName(activity.packageName, activity.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        settle()
    }

    /** Lets [seconds] pass, a tenth of a second at a time, as the app's screens come and go. */
    fun wait(seconds: Double = 0.0) {
        // Time passes in 100 ms steps, so 2.9 s is 29 steps and 0.2 s is 2. Anything under 0.05 s
        // rounds to no step and only settles.
        repeat((seconds * 10).roundToInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Screens started or finished during a step are handled before more time passes.
            settle()
        }
        settle()
    }

    fun tap(view: View) {
        check(view.performClick()) { "nothing happens on a tap of $view" }
        settle()
    }

    fun back() {
        top.onBackPressed()
        settle()
    }

    /** Sends the app to the background and, after [seconds], brings it back. */
    fun leaveAndReturn(seconds: Double = 1.0) {
        // Only the top screen is paused and stopped; the ones below it are already stopped.
        screens.last().pause().stop()
        wait(seconds)
        // A return from the background restarts and then resumes the top screen, as a device does.
        screens.last().restart().resume()
        settle()
    }

    /** Answers what the app opened outside itself, as that app would. */
    fun answer(request: Intent, resultCode: Int, result: Intent?) {
        shadowOf(top).receiveResult(request, resultCode, result)
        settle()
    }

    /** Closes every screen, then the app's process. */
    fun closeAll() {
        // Closed top first, so each screen below is resumed and gets its result in stack order.
        screens.reversed().forEach { close(it) }
        // ProcessLifecycleOwner reports the stop only after a short delay, and 1 s lets it pass.
        // The app's observer is then removed so the next test's app is not the one that gets the
        // events.
        wait(1.0)
        (app as? LifecycleObserver)?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
    }

    private fun settle() {
        // Closing a screen can start or finish another, so this repeats until no intent is pending
        // and no screen is finishing.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null) {
                start(intent)
                continue
            }
            close(screens.lastOrNull { it.get().isFinishing } ?: break)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val component = intent.component
        // An intent with no component, or one for another package (the store, the browser, the
        // picker), is recorded rather than started.
        if (component == null || component.packageName != app.packageName) {
            opened += intent
            return
        }
        // CLEAR_TASK closes every open screen before the new one starts.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) screens.reversed().forEach { close(it) }
        // As on a device, the screen below is paused before the new one is created and stopped
        // only after it is shown.
        val below = screens.lastOrNull()?.pause()
        val screen = Robolectric.buildActivity(Class.forName(component.className) as Class<Activity>, intent)
        screens += screen.setup()
        below?.stop()
        onScreen(screen.get())
    }

    private fun close(screen: ActivityController<out Activity>) {
        val wasTop = screen === screens.last()
        screens.remove(screen)
        val activity = screen.get()
        // A screen that is not on top is simply destroyed; nothing is resumed and no result is
        // passed on.
        if (!wasTop) {
            screen.destroy()
            return
        }
        screen.pause()
        screens.lastOrNull()?.let { below ->
            val result = shadowOf(activity).resultIntent
            // A result is passed down only when an intent was set; a result code set without an
            // intent does not reach the screen below.
            if (result != null) shadowOf(below.get()).receiveResult(activity.intent, shadowOf(activity).resultCode, result)
            // The screen below gets the result before it resumes, the order a device uses.
            below.restart().resume()
            onScreen(below.get())
        }
        screen.stop().destroy()
    }
}
