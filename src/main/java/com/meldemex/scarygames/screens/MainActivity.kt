/*
 * Shows a mod description with a banner ad; Next opens Activity1 and the back button performs the
 * normal back action.
 */
package com.meldemex.scarygames.screens

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.meldemex.scarygames.base.BaseWithAdActivity
import com.meldemex.scarygames.databinding.ActivityMainBinding
import com.meldemex.scarygames.screens.steps.Activity1
import com.meldemex.scarygames.utils.AdsProvider

class MainActivity : BaseWithAdActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {

    /**
     * Only the banner is shown here; unlike the download screen, no rewarded ad is preloaded.
     */
    override fun initAds() {
        binding.adViewContainer.visibility = View.VISIBLE
        AdsProvider.initAdView(this, adSize, binding.adViewContainer)
    }

    override fun hideAds() {
        binding.adViewContainer.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.buttonBack.setOnClickListener { onBackPressed() }
        binding.buttonNext.setOnClickListener { showNextScreen(Intent(this, Activity1::class.java)) }
        // Mod number 1 keeps the text from the layout; any other number replaces it with
        // modDescription.
        if (modNumber != 1) binding.text1.setText(modDescription)
    }

    private fun showNextScreen(nextIntent: Intent) {
        startActivity(nextIntent)
    }
}
