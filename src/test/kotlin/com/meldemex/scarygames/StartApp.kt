package com.meldemex.scarygames

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: the app started as a phone starts it, with Robolectric as the phone. The remote
 * config template is src/test/resources/remote-config-template.json (the build's remoteconfig.template).
 * Prints each screen that the app reaches and the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val phone = Phone { println("screen: ${it.javaClass.simpleName}") }
        phone.launch()
        // The splash screen's waits: billing 5 s, then up to 10 s for the interstitial
        phone.wait(16.0)
        println("${phone.top.javaClass.simpleName} shows:")
        texts(phone.top.window.decorView).forEach { println("  $it") }
    }

    /**
     * Collects texts depth first; a view that is not shown drops its whole subtree, so hidden
     * texts stay out of the printout.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
