package com.meldemex.scarygames

import com.android.billingclient.api.BillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.meldemex.scarygames.screens.BuySubscriptionActivity
import com.meldemex.scarygames.screens.ChooseModActivity
import com.meldemex.scarygames.screens.SplashScreenActivity
import com.meldemex.scarygames.utils.SubscriptionState
import org.junit.Assert.assertEquals
import org.junit.Test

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
    fun `a failed fetch waits 3 s, then opens the mod list`() {
        System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY)
        phone.launch()
        phone.wait(2.9)
        top<SplashScreenActivity>()
        phone.wait(0.2)
        top<ChooseModActivity>()
    }

    @Test
    fun `a subscription on record is saved and opens the mod list`() {
        BillingClient.recordPurchase(phone.app, "bugui")
        phone.launch()
        phone.wait(6.0)
        top<ChooseModActivity>()
        assertEquals(SubscriptionState.State.ACTIVE, SubscriptionState.isSubscribed(phone.app))
    }
}
