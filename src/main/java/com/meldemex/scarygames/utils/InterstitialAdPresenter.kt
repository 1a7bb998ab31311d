package com.meldemex.scarygames.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Holds at most one loaded interstitial; it is cleared once shown, so each ad shows only once.
 */
internal class InterstitialAdPresenter {

    private var interAd: InterstitialAd? = null

    // Listen to the callbacks of the ad load operations.
    private val interstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        // Called when an ad is loaded.
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            Log.d(TAG_INTER, "Ad was loaded.")
            interAd = interstitialAd
            // Attached here because the ad does not exist yet when loadInter returns.
            interstitialAd.fullScreenContentCallback = fullScreenContentCallback
        }

        // Called when an ad request failed.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG_INTER, "Ad failed to load: ${adError.message}")
            interAd = null
        }
    }

    fun isLoaded() = (interAd != null)

    fun loadInter(context: Context, adRequest: AdRequest) {
        // The load is asynchronous; the result arrives later in interstitialAdLoadCallback.
        InterstitialAd.load(context, AD_ID_INTERSTITIAL, adRequest, interstitialAdLoadCallback)

        // Add a full screen callback.
        interAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    fun showInter(activityContext: Activity) {
        if (interAd != null) interAd?.show(activityContext) else { Log.d(TAG_INTER, "The interstitial ad wasn't ready yet.") }
    }

    private val fullScreenContentCallback = object : FullScreenContentCallback() {

        // Called when ad is dismissed.
        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG_INTER, "Ad was dismissed.")
        }

        // Called when ad fails to show.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(TAG_INTER, "Ad failed to show.")
        }

        // Called when ad is shown.
        override fun onAdShowedFullScreenContent() {
            Log.d(TAG_INTER, "Ad showed fullscreen content.")
            // Cleared on show, not dismiss, so isLoaded turns false while the ad is still on
            // screen and no reload is started here.
            interAd= null
        }

    }
}
