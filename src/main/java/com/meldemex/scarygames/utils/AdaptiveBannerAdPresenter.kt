/*
 * Wraps one AdView set to the banner ad unit id and a size chosen by the caller. Callers attach it
 * to a container and then request ads through it.
 */
package com.meldemex.scarygames.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

internal class AdaptiveBannerAdPresenter(context: Context, adSize: AdSize) {
    private val adView: AdView

    init {
        adView = AdView(context)
        adView.adUnitId = AD_ID_BANNER
        adView.adSize = adSize
    }

    fun addViewToViewContainer(adViewContainer: ViewGroup) {
        adViewContainer.addView(adView)
        // The container is shown as soon as the view is added, even before any ad loads.
        adViewContainer.visibility = View.VISIBLE
    }

    fun loadAdView(adRequest: AdRequest) = adView.loadAd(adRequest)
}
