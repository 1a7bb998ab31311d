/*
 * Tests the mod list and the four-step guide that leads from it to a download screen. names reads
 * the titles of the visible slots. The tests check how many mods a free or a subscribed user sees.
 * They check that a tap stores the slot's position and opens the guide, behind an interstitial for
 * free users, or after a 3 s wait when none is loaded. They check that Next and Back walk
 * MainActivity, Activity1, Activity2 and Activity3 to the download screen that fits the mod, and
 * that step 3 asks for a rating.
 */
package com.meldemex.scarygames

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.meldemex.scarygames.screens.BuySubscriptionActivity
import com.meldemex.scarygames.screens.ChooseModActivity
import com.meldemex.scarygames.screens.DownloadDefaultModActivity
import com.meldemex.scarygames.screens.DownloadModFromHostActivity
import com.meldemex.scarygames.screens.MainActivity
import com.meldemex.scarygames.screens.steps.Activity1
import com.meldemex.scarygames.screens.steps.Activity2
import com.meldemex.scarygames.screens.steps.Activity3
import com.meldemex.scarygames.utils.getModNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class GuideTest : AppTest() {
    private fun names(list: ChooseModActivity) = with(list.binding) {
        // Hidden slots are dropped, so a free user's list yields three names and a subscriber's
        // six.
        listOf(mod1, mod2, mod3, mod4, mod5, mod6).filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
    }

    @Test
    fun `a tap on a mod saves it and opens its guide behind an interstitial`() {
        val list = openModList()
        assertEquals(listOf("Mod 68", "Mod 9", "Mod 7"), names(list))
        val interstitials = shown("InterstitialAd")
        // Tapping the image of the second slot stores 2, the position, not the 9 in its title, and
        // shows exactly one more interstitial than before the tap.
        phone.tap(list.binding.img2)
        assertEquals(2, getModNumber(phone.app))
        assertEquals(interstitials + 1, shown("InterstitialAd"))
        assertEquals("Description of mod 9", top<MainActivity>().binding.text1.text.toString())
    }

    @Test
    fun `with no interstitial to show, the list loads one and opens the guide after 3 s behind its overlay`() {
        phone.launch()
        phone.wait(6.0)
        // Set only after the launch and the 6 s wait, so the ad loads made up to then are not
        // affected and the list has no interstitial to show when mod 3 is tapped.
        AdLoadCallback.nextLoadError = AdRequest.ERROR_CODE_NETWORK_ERROR
        phone.tap(top<BuySubscriptionActivity>().binding.iconCancel)
        val list = top<ChooseModActivity>()
        phone.tap(list.binding.mod3)
        assertEquals(View.VISIBLE, list.binding.loadingLayout.visibility)
        // At 2.9 s the list must still be on top, and 0.2 s more crosses 3 s, so the guide has to
        // open between 2.9 and 3.1 s, with the overlay hidden again.
        phone.wait(2.9)
        top<ChooseModActivity>()
        phone.wait(0.2)
        assertEquals("Description of mod 7", top<MainActivity>().binding.text1.text.toString())
        assertEquals(View.GONE, list.binding.loadingLayout.visibility)
    }

    @Test
    fun `a subscriber's list shows six mods and opens them without an ad`() {
        // The purchase is recorded before launch, so the app starts as a subscriber and after 6 s
        // shows the list directly, with no offer.
        BillingClient.recordPurchase(phone.app, "bugui")
        phone.launch()
        phone.wait(6.0)
        val list = top<ChooseModActivity>()
        assertEquals(listOf("Mod 68", "Mod 9", "Mod 7", "Mod 36", "Mod 14", "Mod 18"), names(list))
        phone.tap(list.binding.mod6)
        assertEquals(6, getModNumber(phone.app))
        assertEquals(0, shown("InterstitialAd"))
        top<MainActivity>()
    }

    @Test
    fun `next and back walk the guide with its banners to the download screen that fits the mod`() {
        phone.tap(openModList().binding.mod1)
        val main = top<MainActivity>()
        assertEquals("Description of mod 68", main.binding.text1.text.toString())
        assertTrue(main.binding.adViewContainer.getChildAt(0) is AdView)
        phone.tap(main.binding.buttonNext)
        phone.tap(top<Activity1>().binding.buttonNext)
        // Back from Activity2 returns to the same Activity1, whose Next must still move forward.
        phone.back()
        phone.tap(top<Activity1>().binding.buttonNext)
        phone.tap(top<Activity2>().binding.buttonNext)
        phone.tap(top<Activity3>().binding.buttonNext)
        top<DownloadDefaultModActivity>()

        // Starting over with mod 2 reaches the other download screen; that screen is on top only
        // after the 3 s wait that follows the tap.
        phone.closeAll()
        phone.tap(open<Activity3>(2).binding.buttonNext)
        phone.wait(3.0)
        top<DownloadModFromHostActivity>()
    }

    @Test
    fun `step 3 asks for a rating, and its Rate button opens the store page`() {
        open<Activity3>(1)
        // Opening Activity3 shows the rating dialog at once, with no tap needed.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you like the app? Please rate it.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button opens the store's page for the app's package as an outside intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.wait()
        val store = phone.opened.single()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.meldemex.scarygames", store.dataString)
    }
}
