/*
 * Tests the download screen of mods fetched from a host, where a download opens a link outside the
 * app. A subscriber gets the link at once. Others first get the offer screen, started for a
 * result, and either a purchase there or closing it and taking the rewarded ad leads back to the
 * link. link requires exactly one outside intent, a view intent; offer opens mod 2's screen and
 * checks how the offer was started.
 */
package com.meldemex.scarygames

import android.content.DialogInterface
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.meldemex.scarygames.screens.BuySubscriptionActivity
import com.meldemex.scarygames.screens.DownloadModFromHostActivity
import com.meldemex.scarygames.utils.SPLASH_LAUNCH
import com.meldemex.scarygames.utils.SubscriptionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class DownloadHostTest : AppTest() {
    private fun link(): Intent = phone.opened.single().also { assertEquals(Intent.ACTION_VIEW, it.action) }

    /** Download on the host screen of mod 2, which opens the offer for a result. */
    private fun offer(): BuySubscriptionActivity {
        phone.tap(open<DownloadModFromHostActivity>(2).binding.buttonDownload)
        // getBooleanExtra defaults to true here, so the assert also fails when the extra is
        // missing: the offer must receive SPLASH_LAUNCH set explicitly to false.
        return top<BuySubscriptionActivity>().also { assertFalse(it.intent.getBooleanExtra(SPLASH_LAUNCH, true)) }
    }

    @Test
    fun `a subscriber's download opens the link at once`() {
        // The active state is stored before the screen opens, which lets the tap skip the offer.
        SubscriptionState.editSubscriptionState(phone.app, SubscriptionState.State.ACTIVE)
        phone.tap(open<DownloadModFromHostActivity>(5).binding.buttonDownload)
        assertEquals("https://mods.example.com/mod_14.zip", link().dataString)
    }

    @Test
    fun `a purchase on the offer opens the mod's link`() {
        phone.tap((walkToDownload(2) as DownloadModFromHostActivity).binding.buttonDownload)
        // The purchase arrives while the offer is on top; the wait lets it finish and close back
        // to the download screen.
        BillingClient.recordPurchase(phone.app, "bugui")
        phone.wait()
        top<DownloadModFromHostActivity>()
        assertEquals("https://mods.example.com/mod_9.zip", link().dataString)
    }

    @Test
    fun `a closed offer leads to the rewarded ad, and its reward to the link`() {
        phone.tap(offer().binding.iconCancel)
        // The ad loaded before the offer is replaced on return, so the screen waits 3 s for a new one
        phone.wait(3.0)
        top<DownloadModFromHostActivity>()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.wait()
        assertEquals(1, shown("RewardedAd"))
        assertEquals("https://mods.example.com/mod_9.zip", link().dataString)
    }
}
