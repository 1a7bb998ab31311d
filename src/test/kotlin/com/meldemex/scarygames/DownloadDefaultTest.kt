/*
 * Tests the download screen of a mod shipped in the app's assets: after the rewarded ad, the app
 * asks the file picker for a document and copies the asset into it. askForFile walks from the
 * launcher to the first mod's download screen, accepts the ad's dialog and returns the picker
 * request. Each test answers that request through Phone.answer and checks the copied bytes, the
 * toast and the notification, or that a cancel saves nothing and a failed copy leaves no document.
 */
package com.meldemex.scarygames

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.meldemex.scarygames.screens.DownloadDefaultModActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class DownloadDefaultTest : AppTest() {
    /** Download, the rewarded ad's offer accepted, then the picker's request. */
    private fun askForFile(): Intent {
        // Registered first, so that when the app writes to the picked content URI, it resolves to
        // a file in Documents.folder.
        Documents.install()
        phone.tap((walkToDownload(1) as DownloadDefaultModActivity).binding.buttonDownload)
        // Accepts the dialog that the download tap shows; the wait lets the ad show and the picker
        // request come through, and single() then requires that request to be the only outside
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.wait()
        assertEquals(1, shown("RewardedAd"))
        return phone.opened.single()
    }

    @Test
    fun `after the rewarded ad the bundled mod is saved to the file the user picks`() {
        val picker = askForFile()
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("application/zip", picker.type)
        assertEquals("mod_68.zip", picker.getStringExtra(Intent.EXTRA_TITLE))
        // createTempFile reserves a unique name, and the delete leaves only the name, so whatever
        // the file holds afterwards was written by the app.
        val document = File.createTempFile("picked", ".zip", Documents.folder).apply { delete() }
        phone.answer(picker, Activity.RESULT_OK, Intent().setData(Documents.address(document.name)))

        assertArrayEquals(phone.app.assets.open("mod_68.zip").readBytes(), document.readBytes())
        assertEquals("The mod is saved", ShadowToast.getTextOfLatestToast())
        val notification = shadowOf(phone.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Download complete", shadowOf(notification).contentTitle)
    }

    @Test
    fun `with no rewarded ad after 3 s the picker opens at once, and a cancelled picker saves nothing`() {
        // Makes the next ad load fail with a network error, so no rewarded ad is ready when
        // download is tapped and the overlay stays up while the screen waits.
        AdLoadCallback.nextLoadError = AdRequest.ERROR_CODE_NETWORK_ERROR
        val screen = open<DownloadDefaultModActivity>(1)
        phone.tap(screen.binding.buttonDownload)
        assertEquals(View.VISIBLE, screen.binding.loadingLayout.visibility)
        // Three seconds pass as 30 steps of a tenth each; by then the picker request must be the
        // single outside intent.
        phone.wait(3.0)
        val picker = phone.opened.single()
        // A cancelled result with no data must leave no toast and no ad shown.
        phone.answer(picker, Activity.RESULT_CANCELED, null)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(0, shown("RewardedAd"))
    }

    @Test
    fun `a copy that fails tells so and deletes the document`() {
        val picker = askForFile()
        // A folder under the picked name cannot be opened as a file for writing, which drives the
        // copy into failure; the test then checks the toast and that the folder is gone.
        val folder = File.createTempFile("picked", "", Documents.folder).apply { delete(); mkdir() }
        phone.answer(picker, Activity.RESULT_OK, Intent().setData(Documents.address(folder.name)))
        assertEquals("The mod could not be saved", ShadowToast.getTextOfLatestToast())
        assertFalse(folder.exists())
    }
}
