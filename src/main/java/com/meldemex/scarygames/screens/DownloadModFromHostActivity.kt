/*
 * Sends the user to a mod file on a web host, putting a subscription screen or a rewarded ad in
 * front of the download depending on the usingAds and usingSubs flags and on the subscription
 * state. A tap on download goes to prepareDownloading, which opens the link, launches the
 * subscription screen and reacts to its result, or runs showAdBeforeDownloading, whose dialog and
 * reward callback end in openDownloadLink.
 */
package com.meldemex.scarygames.screens

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.meldemex.scarygames.R
import com.meldemex.scarygames.base.BaseWithAdActivity
import com.meldemex.scarygames.databinding.ActivityDownloadBinding
import com.meldemex.scarygames.utils.AdsProvider
import com.meldemex.scarygames.utils.SPLASH_LAUNCH
import com.meldemex.scarygames.utils.TAG_REWARDED
import com.meldemex.scarygames.utils.usingAds
import com.meldemex.scarygames.utils.usingSubs
import com.google.android.gms.ads.OnUserEarnedRewardListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DownloadModFromHostActivity : BaseWithAdActivity<ActivityDownloadBinding>(ActivityDownloadBinding::inflate) {

    private lateinit var dialog: AlertDialog

    /**
     * Continues only on RESULT_OK with a returned intent: when ads are on and that intent's data
     * prints as "false" the rewarded-ad path runs, any other data opens the link, and a cancelled
     * result does nothing.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result?.resultCode == RESULT_OK) {
                result.data?.let { intent ->
                    if (usingAds && intent.data.toString() == "false") {
                        showAdBeforeDownloading()
                    } else {
                        openDownloadLink()
                    }
                }
            }
        }

    private val onUserEarnedRewardListener = OnUserEarnedRewardListener {
        Log.d(TAG_REWARDED, "User earned the reward.")
        openDownloadLink()
    }

    /**
     * Preloads a rewarded ad so it may be ready by the time download is pressed, then shows the
     * banner.
     */
    override fun initAds() {
        AdsProvider.initRewarded(this)
        binding.adViewContainer.visibility = View.VISIBLE
        AdsProvider.initAdView(this, adSize, binding.adViewContainer)
    }

    override fun hideAds() {
        binding.adViewContainer.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.buttonBack.setOnClickListener { super.onBackPressed() }
        binding.buttonDownload.setOnClickListener { prepareDownloading() }
        binding.buttonRate.setOnClickListener { rateApp() }
        // The dialog is built only under this condition, and showAdBeforeDownloading reads it, so
        // the two conditions must stay in step.
        if (usingAds && !isSubscribed()) initDialog()
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must pick a button.
     * Positive shows a loaded rewarded ad, opens the link if no ad is loaded and no network error
     * was recorded, and otherwise does nothing.
     */
    private fun initDialog() {
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.rewarded_dialog_message)
            .setNegativeButton(R.string.rewarded_dialog_neg_button) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(R.string.rewarded_dialog_pos_button) { _, _ ->
                if (AdsProvider.isRewardedLoaded()) {
                    AdsProvider.showRewarded(this, onUserEarnedRewardListener)
                } else if (!AdsProvider.isRewardedNetworkError()) {
                    openDownloadLink()
                }
            }
            .setCancelable(false)
            .create()
    }

    /**
     * The first matching branch wins: a subscriber always gets the link, usingSubs alone decides
     * the subscription screen, then ads alone give the rewarded ad.
     */
    private fun prepareDownloading() {
        when {
            isSubscribed() -> openDownloadLink()
            usingAds && usingSubs -> openSubActivityForResult()
            !usingAds && usingSubs -> openSubActivityForResult()
            usingAds && !usingSubs -> showAdBeforeDownloading()
            !usingAds && !usingSubs -> openDownloadLink()
        }
    }

    private fun openSubActivityForResult() {
        val intent = Intent(this, BuySubscriptionActivity::class.java)
        intent.putExtra(SPLASH_LAUNCH, false)
        resultLauncher.launch(intent)
    }

    private fun showAdBeforeDownloading() {
        if (AdsProvider.isRewardedLoaded()) {
            dialog.show()
        } else {
            // All three buttons stay disabled during the 3000 ms wait, so no second download or
            // back press can start; the coroutine belongs to lifecycleScope and is cancelled if
            // the activity is destroyed.
            showLoadingLayout()
            AdsProvider.loadRewarded(this)
            // Give the rewarded ad a few seconds to load before falling back to the direct link
            lifecycleScope.launch(Dispatchers.Main) {
                delay(3000)
                hideLoadingLayout()
                if (AdsProvider.isRewardedLoaded()) {
                    dialog.show()
                } else {
                    openDownloadLink()
                }
            }
        }
    }

    private fun openDownloadLink() {
        // modFileName is appended unchanged, so host_name must end with whatever separator the
        // path needs.
        val link = getString(R.string.host_name) + modFileName
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private fun showLoadingLayout() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.buttonDownload.isEnabled = false
        binding.buttonBack.isEnabled = false
        binding.buttonRate.isEnabled = false
    }

    private fun hideLoadingLayout() {
        binding.loadingLayout.visibility = View.GONE
        binding.buttonDownload.isEnabled = true
        binding.buttonBack.isEnabled = true
        binding.buttonRate.isEnabled = true
    }

    companion object {
        const val TAG = "TAG_DOWNLOAD_MOD"
    }
}
