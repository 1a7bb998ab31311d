/*
 * Tests the subscription offer shown after the splash screen. Its video starts, it shows the price
 * texts, and its close icon appears only after 5 s. Try starts the store's purchase flow, and
 * closing the offer leads to the mod list. A purchase recorded while the offer is open must be
 * acknowledged, saved as active and move on to the list. With no product in the catalogue, Try
 * shows a toast and returns to the list.
 */
package com.meldemex.scarygames

import android.content.Intent
import android.view.View
import com.android.billingclient.api.BillingClient
import com.meldemex.scarygames.screens.BuySubscriptionActivity
import com.meldemex.scarygames.screens.ChooseModActivity
import com.meldemex.scarygames.utils.SubscriptionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

class OfferTest : AppTest() {
    @Test
    fun `the offer plays, shows the price, runs the store's flow and closes to the mod list`() {
        phone.launch()
        phone.wait(6.0)
        val offer = top<BuySubscriptionActivity>()
        with(offer.binding) {
            assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
            assertEquals("All mods and no ads for $2.99", description1.text.toString())
            assertEquals("Then $2.99 a week, cancel at any time", description2.text.toString())
            assertEquals(View.INVISIBLE, iconCancel.visibility)
            // The icon stays invisible for the first 6 s and must be visible once 5 s more have
            // passed on the offer.
            phone.wait(5.0)
            assertEquals(View.VISIBLE, iconCancel.visibility)

            phone.tap(tryButton)
            assertTrue(ShadowLog.getLogsForTag("BillingStandIn").any { it.msg.contains("bugui-free-week-then-weekly") })
            // Starting the flow alone does not subscribe; the state stays UNACTIVE until a
            // purchase arrives.
            assertEquals(SubscriptionState.State.UNACTIVE, SubscriptionState.isSubscribed(phone.app))
            phone.tap(iconCancel)
        }
        top<ChooseModActivity>()
    }

    @Test
    fun `a purchase is acknowledged and saved, and the offer goes on to the mod list`() {
        phone.launch()
        phone.wait(6.0)
        top<BuySubscriptionActivity>()
        BillingClient.recordPurchase(phone.app, "bugui")
        phone.wait()
        assertEquals(SubscriptionState.State.ACTIVE, SubscriptionState.isSubscribed(phone.app))
        // Response code 0 is BillingResponseCode.OK, so the acknowledgement succeeded.
        assertTrue(ShadowLog.getLogsForTag("TAG_INAPP").any { it.msg == "handlePurchase: acknowledge response code is 0" })
        top<ChooseModActivity>()
    }

    @Test
    fun `without the product, try tells so and goes back`() {
        // Points the billing client at a catalogue file that does not exist, so no product is
        // found; AppTest restores the system properties after each test.
        System.setProperty(BillingClient.CATALOGUE_PROPERTY, "no-such-catalogue.json")
        phone.app.startActivity(Intent(phone.app, BuySubscriptionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        phone.wait()
        phone.tap(top<BuySubscriptionActivity>().binding.tryButton)
        assertEquals("The subscription is not available now", ShadowToast.getTextOfLatestToast())
        // Without a product, the offer finishes and the list is what remains on top.
        top<ChooseModActivity>()
    }
}
