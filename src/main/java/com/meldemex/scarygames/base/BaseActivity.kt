/*
 * Base for screens whose layout comes from a view binding, built lazily and set as content in
 * onCreate, with mod details read lazily through helpers. A stored lifecycle state links screens:
 * onBackPressed writes CHILD_BACK_PRESSED, and the screen restarted next reads it in onRestart and
 * resets it to DEFAULT. A restart that had no back press before it sends an unsubscribed user back
 * through the splash screen in a fresh task. It also offers a rating dialog that opens the store
 * listing.
 */
package com.meldemex.scarygames.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.viewbinding.ViewBinding
import com.meldemex.scarygames.R
import com.meldemex.scarygames.screens.DownloadDefaultModActivity
import com.meldemex.scarygames.screens.DownloadModFromHostActivity
import com.meldemex.scarygames.screens.SplashScreenActivity
import com.meldemex.scarygames.utils.LifecycleState
import com.meldemex.scarygames.utils.SubscriptionState
import com.meldemex.scarygames.utils.editLifecycleState
import com.meldemex.scarygames.utils.getLifecycleState
import com.meldemex.scarygames.utils.getModDescription
import com.meldemex.scarygames.utils.getModFileName
import com.meldemex.scarygames.utils.getModName
import com.meldemex.scarygames.utils.getModNumber
import com.meldemex.scarygames.utils.usingSubs
import com.google.android.gms.ads.nativead.NativeAd

abstract class BaseActivity<B : ViewBinding>(
    val bindingFactory: (LayoutInflater) -> B
) : ComponentActivity() {

    /**
     * Built on first access; onCreate touches it first through setContentView.
     */
    val binding: B by lazy {
        bindingFactory(this.layoutInflater)
    }

    /**
     * An ad delivered after this activity is destroyed is released at once instead of being kept.
     */
    val nativeAdCallback: (NativeAd) -> Unit = {
        if (isDestroyed) it.destroy()
    }

    /**
     * Each mod field is read once per activity instance, on first use.
     */
    val modName: String by lazy { getModName(this) }

    val modNumber: Int by lazy { getModNumber(this) }

    val modDescription: String by lazy { getModDescription(this) }

    val modFileName: String by lazy { getModFileName(this) }

    fun isSubscribed() = SubscriptionState.isSubscribed(this) == SubscriptionState.State.ACTIVE

    override fun onBackPressed() {
        // Marks the back press so the screen underneath can tell in onRestart that it was returned
        // to from a child.
        if (!isSubscribed()) editLifecycleState(this, LifecycleState.CHILD_BACK_PRESSED)

        super.onBackPressed()
    }

    override fun onRestart() {
        super.onRestart()

        // Returns early when subscriptions are off or this is one of the download screens.
        if (!usingSubs || !this.javaClass.let { it != DownloadDefaultModActivity::class.java && it != DownloadModFromHostActivity::class.java }) return

        val lifecycleState = getLifecycleState(this)

        // Reset before deciding, so one back press covers only one restart.
        editLifecycleState(this, LifecycleState.DEFAULT)

        var restartedFromElsewhere = false
        // Any other state leaves restartedFromElsewhere false.
        when (lifecycleState) {
            LifecycleState.DEFAULT -> restartedFromElsewhere = true
            LifecycleState.CHILD_BACK_PRESSED -> restartedFromElsewhere = false
        }

        // Example: returning from the home screen finds DEFAULT and reruns; pressing back from a
        // child finds CHILD_BACK_PRESSED and does not.
        if (usingSubs && !isSubscribed() && restartedFromElsewhere) {
            rerun()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    private fun rerun() {
        val intent = Intent(this, SplashScreenActivity::class.java)

        // CLEAR_TASK together with NEW_TASK removes the current task's activities, leaving the
        // splash screen as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivity(intent)
    }

    fun showRater() {
        val builder = AlertDialog.Builder(this)
            .setMessage(getString(R.string.alert_dialog_message))
            .setPositiveButton(getString(R.string.alert_dialog_positive_button)) { _, _ ->
                rateApp()
            }
            .setNegativeButton(getString(R.string.alert_dialog_negative_button)) { dialog, _ ->
                dialog.cancel()
            }

        val alert = builder.create()
        alert.show()
    }

    fun rateApp() {
        val appPackageName = packageName
        // The market scheme opens the store app; if no activity handles it, the web listing is
        // opened instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (ignored: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }
}
