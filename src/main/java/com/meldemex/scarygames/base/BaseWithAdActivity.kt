/*
 * Base for screens with banner ads: on every start it calls initAds when ads are enabled and the
 * user is unsubscribed, and hideAds otherwise. adSize returns an anchored adaptive banner size for
 * the current orientation, sized to the screen's width.
 */
package com.meldemex.scarygames.base

import android.util.DisplayMetrics
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.meldemex.scarygames.utils.usingAds
import com.google.android.gms.ads.AdSize

abstract class BaseWithAdActivity<B : ViewBinding>(bindingFactory: (LayoutInflater) -> B) :
    BaseActivity<B>(bindingFactory) {

    abstract fun initAds()
    abstract fun hideAds()

    @Suppress("DEPRECATION")
    val adSize: AdSize get() {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // The root view is 0 wide before layout, so the full display width is used instead.
        var adWidthPixels = binding.root.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()

        // Converts pixels to dp, e.g. 1080 px at density 2.625 gives 411.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Runs on each start, including a return from the background, so initAds or hideAds can run
     * many times.
     */
    override fun onStart() {
        super.onStart()
        if (usingAds && !isSubscribed()) {
            initAds()
        } else {
            hideAds()
        }
    }
}
