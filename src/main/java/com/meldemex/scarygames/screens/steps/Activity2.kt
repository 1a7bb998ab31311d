/*
 * Middle step screen where Back returns and Next opens Activity3 directly, with no interstitial;
 * only the banner container is shown or hidden through initAds and hideAds.
 */
package com.meldemex.scarygames.screens.steps

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.meldemex.scarygames.base.BaseWithAdActivity
import com.meldemex.scarygames.databinding.Activity2Binding
import com.meldemex.scarygames.utils.AdsProvider

class Activity2 : BaseWithAdActivity<Activity2Binding>(Activity2Binding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.buttonBack.setOnClickListener {
            onBackPressed()
        }
        binding.buttonNext.setOnClickListener {
            showNextScreen(Intent(this, Activity3::class.java))
        }

        // For mod 1 the layout's own text stays, and every other mod number replaces text1 with
        // modDescription.
        if (modNumber != 1)
            binding.text1.text = modDescription
    }

    override fun initAds() {
        binding.adViewContainer.visibility = View.VISIBLE
        AdsProvider.initAdView(this, adSize, binding.adViewContainer)
    }

    override fun hideAds() {
        binding.adViewContainer.visibility = View.GONE
    }

    private fun showNextScreen(nextIntent: Intent) {
        startActivity(nextIntent)
    }

}
