/*
 * Last step before the download, where Next picks the download screen by modNumber and creation
 * also calls showRater. Navigation goes through the same interstitial gate as Activity1: an
 * overlay and disabled buttons, then an immediate ad when one is loaded. Otherwise it makes a load
 * request, waits 3000 ms and checks the lifecycle before showing the ad. initAds prepares the
 * interstitial and shows the banner, and hideAds collapses the banner.
 */
package com.meldemex.scarygames.screens.steps

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.meldemex.scarygames.base.BaseWithAdActivity
import com.meldemex.scarygames.databinding.Activity3Binding
import com.meldemex.scarygames.screens.DownloadDefaultModActivity
import com.meldemex.scarygames.screens.DownloadModFromHostActivity
import com.meldemex.scarygames.utils.AdsProvider
import com.meldemex.scarygames.utils.usingAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Activity3 : BaseWithAdActivity<Activity3Binding>(Activity3Binding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.buttonBack.setOnClickListener {
            super.onBackPressed()
        }
        binding.buttonNext.setOnClickListener {
            // Mod 1 goes to DownloadDefaultModActivity; any other value, including 0 or negatives,
            // goes to DownloadModFromHostActivity.
            if (modNumber == 1)
                showNextScreen(Intent(this, DownloadDefaultModActivity::class.java))
            else
                showNextScreen(
                    Intent(this, DownloadModFromHostActivity::class.java)
                )
        }

        showRater()
    }

    override fun initAds() {
        AdsProvider.initInterstitial(this)

        binding.adViewContainer.visibility = View.VISIBLE
        AdsProvider.initAdView(this, adSize, binding.adViewContainer)
    }

    override fun hideAds() {
        binding.adViewContainer.visibility = View.GONE
    }

    private fun showNextScreen(nextIntent: Intent) {
        // Skipped entirely when ads are off or the user is subscribed, so the chosen screen opens
        // with no overlay.
        if (usingAds && !isSubscribed()) {
            binding.loadingLayout.visibility = View.VISIBLE
            binding.buttonNext.isEnabled = false
            binding.buttonBack.isEnabled = false
            if (AdsProvider.isInterstitialLoaded()) {
                startActivity(nextIntent)
                AdsProvider.showInterstitial(this)
                binding.loadingLayout.visibility = View.GONE
                binding.buttonNext.isEnabled = true
                binding.buttonBack.isEnabled = true
            } else {
                // Bound to lifecycleScope, so leaving the activity during the delay cancels the
                // coroutine and the chosen download screen is never started.
                lifecycleScope.launch(Dispatchers.Main) {
                    AdsProvider.loadInterstitial(this@Activity3)
                    // Give the interstitial a moment to load before moving on
                    delay(3000)
                    startActivity(nextIntent)
                    // By now the next activity has been requested and this one may have stopped.
                    // The ad is shown only while this screen is still at least STARTED, but the
                    // overlay and buttons are reset either way.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                        AdsProvider.showInterstitial(this@Activity3)
                    binding.loadingLayout.visibility = View.GONE
                    binding.buttonNext.isEnabled = true
                    binding.buttonBack.isEnabled = true
                }
            }
        } else
            startActivity(nextIntent)
    }

}
