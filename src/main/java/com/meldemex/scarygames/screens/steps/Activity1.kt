/*
 * Walks the user one step forward: Back leaves the screen and Next opens Activity2, with an
 * interstitial gate in between when ads are in use and the user is not subscribed. While the gate
 * runs, a loading overlay is shown and both buttons are disabled. They are restored once
 * navigation has been triggered. initAds prepares the interstitial and shows the banner container,
 * and hideAds collapses that container.
 */
package com.meldemex.scarygames.screens.steps

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.meldemex.scarygames.base.BaseWithAdActivity
import com.meldemex.scarygames.databinding.Activity1Binding
import com.meldemex.scarygames.utils.AdsProvider
import com.meldemex.scarygames.utils.usingAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Activity1 : BaseWithAdActivity<Activity1Binding>(Activity1Binding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.buttonBack.setOnClickListener {
            super.onBackPressed()
        }
        binding.buttonNext.setOnClickListener {
            showNextScreen(Intent(this, Activity2::class.java))
        }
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
        // Without ads, or with a subscription, Next navigates at once and shows no overlay.
        if (usingAds && !isSubscribed()) {
            binding.loadingLayout.visibility = View.VISIBLE
            binding.buttonNext.isEnabled = false
            binding.buttonBack.isEnabled = false
            if (AdsProvider.isInterstitialLoaded()) {
                // The ad is already loaded, so the next screen starts and the interstitial is
                // shown in the same pass, and the overlay and buttons are restored right away.
                startActivity(nextIntent)
                AdsProvider.showInterstitial(this)
                binding.loadingLayout.visibility = View.GONE
                binding.buttonNext.isEnabled = true
                binding.buttonBack.isEnabled = true
            } else {
                // Runs on lifecycleScope, so if the activity is destroyed during the wait the
                // coroutine is cancelled and no navigation happens.
                lifecycleScope.launch(Dispatchers.Main) {
                    AdsProvider.loadInterstitial(this@Activity1)
                    // Give the interstitial a moment to load before moving on
                    delay(3000)
                    // Navigation proceeds after 3000 ms whether or not the load has finished.
                    startActivity(nextIntent)
                    // The ad is requested only while this screen is still at least STARTED, but
                    // the overlay and buttons are reset either way.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                        AdsProvider.showInterstitial(this@Activity1)
                    binding.loadingLayout.visibility = View.GONE
                    binding.buttonNext.isEnabled = true
                    binding.buttonBack.isEnabled = true
                }
            }
        } else
            startActivity(nextIntent)
    }

}
