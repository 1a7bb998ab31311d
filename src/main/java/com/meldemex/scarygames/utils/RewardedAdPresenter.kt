/*
 * Loads one rewarded ad and shows it on request. loadRewarded starts an asynchronous load, and
 * rewardedAdLoadCallback then stores the ad in rewAd and attaches fullScreenContentCallback. That
 * callback drops the ad once it shows, so each ad is shown once and needs a new load. networkError
 * records network failures for callers.
 */
package com.meldemex.scarygames.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

private const val TAG = TAG_REWARDED

internal class RewardedAdPresenter {
    fun isNetworkError(): Boolean {
        return networkError
    }

    fun isLoaded(): Boolean {
        return rewAd != null
    }


    fun loadRewarded(context: Context, adRequest: AdRequest) {
        RewardedAd.load(context, AD_ID_REWARDED, adRequest, rewardedAdLoadCallback)
        // The load completes later through rewardedAdLoadCallback, so this check only sees an ad
        // kept from an earlier load and reattaches the callback to it.
        if (rewAd != null) {
            rewAd!!.fullScreenContentCallback = fullScreenContentCallback
        }
    }

    fun showRewarded(activityContext: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        // With no ad held, nothing is shown and the listener is never called.
        if (rewAd != null) {
            rewAd!!.show(activityContext, onUserEarnedRewardListener)
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.")
        }
    }

    /**
     * Holds the ad from the latest successful load until it starts showing or a later load fails.
     */
    private var rewAd: RewardedAd? = null
    private var networkError = false
    private val rewardedAdLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG, adError.message)
            rewAd = null
            // Only a network error sets the flag; other failure codes leave it unchanged, and only
            // onAdLoaded clears it.
            if (adError.code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                Log.d(TAG, "onAdFailedToLoad: Network error")
                networkError = true
            }
            if (adError.code == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                Log.d(TAG, "onAdFailedToLoad: Internal error")
            }
            Log.d(
                TAG,
                "onAdFailedToLoad: code = " + adError.code.toString() + ": " + adError.responseInfo
            )
        }


        override fun onAdLoaded(rewardedAd: RewardedAd) {
            Log.d(TAG, "Ad was loaded.")
            rewAd = rewardedAd
            rewardedAd.fullScreenContentCallback = fullScreenContentCallback
            networkError=false
        }
    }
    private val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(TAG, "Ad failed to show.")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(TAG, "Ad showed fullscreen content.")
            // Dropping the reference makes isLoaded false so the same ad cannot be shown twice.
            rewAd = null
        }

        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG, "Ad was dismissed.")
        }
    }

}
