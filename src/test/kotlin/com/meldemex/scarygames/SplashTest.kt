/*
 * Launches the app under different billing, remote-config and consent setups, then checks which
 * screen ends on top and what subscription state is saved. Each test sets its inputs before
 * phone.launch(), lets time pass with phone.wait, then asserts on the top activity. The AdsStandIn
 * log tag is written by the stub banner's loadAd and by the present method that the stub
 * full-screen ads share, so an empty tag means no banner was loaded and no full-screen ad was
 * shown.
 */
package com.meldemex.scarygames

import com.android.billingclient.api.BillingClient
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.meldemex.scarygames.screens.BuySubscriptionActivity
import com.meldemex.scarygames.screens.ChooseModActivity
import com.meldemex.scarygames.screens.SplashScreenActivity
import com.meldemex.scarygames.utils.SubscriptionState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.io.File

class SplashTest : AppTest() {
    @Test
    fun `with ads on, the splash starts ads and billing, saves no subscription and offers one`() {
        phone.launch()
        phone.wait(6.0)
        top<BuySubscriptionActivity>()
        assertEquals(SubscriptionState.State.UNACTIVE, SubscriptionState.isSubscribed(phone.app))
        assertEquals(1, shown("InterstitialAd"))
    }

    @Test
    fun `with ads off, billing starts without consent or ads and the offer opens`() {
        val template = File.createTempFile("template", ".json").apply { deleteOnExit() }
        template.writeText("""{"parameters": {"ads": {"defaultValue": {"value": "false"}}}}""")
        // Set before launch: the JSON gives the ads parameter a default of false.
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, template.path)
        phone.launch()
        phone.wait(5.0)
        top<BuySubscriptionActivity>()
        assertEquals(SubscriptionState.State.UNACTIVE, SubscriptionState.isSubscribed(phone.app))
        assertEquals(0, ShadowLog.getLogsForTag("AdsStandIn").size)
    }

    @Test
    fun `a failed consent update on a first launch goes on without ads to the offer`() {
        UserMessagingPlatform.updateError = FormError(2, "offline")
        launchWithoutConsentToOffer()
    }

    @Test
    fun `a consent form closed without consent goes on without ads to the offer`() {
        launchWithoutConsentToOffer()
    }

    /** A user who gives no consent reaches the offer, and no ad is requested or shown. */
    private fun launchWithoutConsentToOffer() {
        UserMessagingPlatform.adsConsented = false
        phone.launch()
        phone.wait(6.0)
        top<BuySubscriptionActivity>()
        assertEquals(0, ShadowLog.getLogsForTag("AdsStandIn").size)
    }

    @Test
    fun `a subscription that is not on offer leads to the mod list`() {
        // The file does not exist, so the stub store's readCatalogue logs a warning and falls back
        // to an empty catalogue, and the product query answers OK with an empty list.
        System.setProperty(BillingClient.CATALOGUE_PROPERTY, "no-such-catalogue.json")
        phone.launch()
        phone.wait(6.0)
        top<ChooseModActivity>()
    }

    @Test
    fun `a failed fetch waits 3 s, then opens the mod list`() {
        System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY)
        phone.launch()
        // The two waits bracket the 3 s mark: the splash is still on top at 2.9 s, and the mod
        // list is on top by 3.1 s.
        phone.wait(2.9)
        top<SplashScreenActivity>()
        phone.wait(0.2)
        top<ChooseModActivity>()
    }

    @Test
    fun `a subscription on record is saved and opens the mod list`() {
        // Stored under the application context with token bugui-purchase-1, so the stub's
        // queryPurchasesAsync returns it for any product type.
        BillingClient.recordPurchase(phone.app, "bugui")
        phone.launch()
        phone.wait(6.0)
        top<ChooseModActivity>()
        assertEquals(SubscriptionState.State.ACTIVE, SubscriptionState.isSubscribed(phone.app))
    }
}
