package com.meldemex.scarygames

import android.app.Activity
import android.content.Intent
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.ump.UserMessagingPlatform
import com.meldemex.scarygames.screens.BuySubscriptionActivity
import com.meldemex.scarygames.screens.ChooseModActivity
import com.meldemex.scarygames.screens.MainActivity
import com.meldemex.scarygames.screens.steps.Activity1
import com.meldemex.scarygames.screens.steps.Activity2
import com.meldemex.scarygames.screens.steps.Activity3
import com.meldemex.scarygames.utils.editModNumber
import com.meldemex.scarygames.utils.usingAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Properties

/** Runs the app on [Phone]; each test class runs in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var phone: Phone
    /**
     * A copy is taken at construction, so stopPhone can undo System.setProperty calls such as
     * OfferTest's catalogue switch.
     */
    private val properties = System.getProperties().clone() as Properties

    @Before
    fun startPhone() {
        phone = Phone()
    }

    @After
    fun stopPhone() {
        phone.closeAll()
        // The ad, consent and billing switches are static, so they are reset after every test;
        // otherwise a load error set in one test would carry into the next test of the class.
        AdLoadCallback.nextLoadError = null
        UserMessagingPlatform.updateError = null
        UserMessagingPlatform.adsConsented = true
        System.setProperties(properties)
    }

    /**
     * Fails unless the top screen's class is exactly T; a subclass does not match.
     */
    inline fun <reified T : Activity> top(): T {
        assertEquals(T::class.java, phone.top.javaClass)
        return phone.top as T
    }

    /**
     * Counts log lines of tag AdsStandIn that start with "showing " and the ad, for example
     * shown("RewardedAd"). The count runs from the start of the test, so compare a count taken
     * before with one taken after.
     */
    fun shown(ad: String) = ShadowLog.getLogsForTag("AdsStandIn").count { it.msg.startsWith("showing $ad") }

    /** From the launcher through the splash screen to the offer, then its close icon. */
    fun openModList(): ChooseModActivity {
        phone.launch()
        // 6 s is enough for the splash screen to hand over to the offer.
        phone.wait(6.0)
        phone.tap(top<BuySubscriptionActivity>().binding.iconCancel)
        return top()
    }

    /** From the launcher through the guide of the mod at [position] of the list to its download screen. */
    fun walkToDownload(position: Int): Activity {
        val list = openModList().binding
        // Without a subscription only three mods are listed, so position runs from 1 to 3; any
        // other value throws.
        phone.tap(listOf(list.mod1, list.mod2, list.mod3)[position - 1])
        phone.tap(top<MainActivity>().binding.buttonNext)
        phone.tap(top<Activity1>().binding.buttonNext)
        phone.tap(top<Activity2>().binding.buttonNext)
        phone.tap(top<Activity3>().binding.buttonNext)
        return phone.top
    }

    /** Opens a screen deeper in the app for mod [modNumber], with ads in use. */
    inline fun <reified T : Activity> open(modNumber: Int): T {
        // Both are set before the screen starts, so they are in place when it is created.
        usingAds = true
        editModNumber(phone.app, modNumber)
        phone.app.startActivity(Intent(phone.app, T::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        phone.wait()
        return top()
    }
}
