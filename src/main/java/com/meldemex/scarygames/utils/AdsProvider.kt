/*
 * Holds one interstitial, one banner and one rewarded presenter in a single shared object. Each
 * init method creates a fresh presenter and starts its first load. The other calls then pass
 * straight through to that presenter.
 */
package com.meldemex.scarygames.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.OnUserEarnedRewardListener

object AdsProvider {
    /**
     * These are lateinit, so calling a load, show or status method before its init method throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInterstitialAd: InterstitialAdPresenter

    private lateinit var mAdView: AdaptiveBannerAdPresenter

    private lateinit var mRewardedAd: RewardedAdPresenter

    /**
     * One AdRequest is built once and reused for every load of every format.
     */
    private val adRequest = AdRequest.Builder().build()

    // Interstitial Ad.

    fun isInterstitialLoaded() = mInterstitialAd.isLoaded()

    fun initInterstitial(context: Context) {
        mInterstitialAd = InterstitialAdPresenter()
        loadInterstitial(context)
    }

    fun loadInterstitial(context: Context) = mInterstitialAd.loadInter(context, adRequest)

    fun showInterstitial(activityContext: Activity) = mInterstitialAd.showInter(activityContext)

    // Banner Ad.

    fun initAdView(context: Context, adSize: AdSize, adViewContainer: ViewGroup) {
        // Each call makes a new AdView and adds it to the given container, so calling it again
        // stacks another banner into the container.
        mAdView = AdaptiveBannerAdPresenter(context, adSize)
        mAdView.addViewToViewContainer(adViewContainer)
        loadAdView()
    }

    /**
     * This reloads only the banner from the latest initAdView call.
     */
    fun loadAdView() = mAdView.loadAdView(adRequest)

    // Rewarded Ad.

    fun isRewardedNetworkError() = mRewardedAd.isNetworkError()

    fun isRewardedLoaded() = mRewardedAd.isLoaded()

    fun initRewarded(context: Context) {
        mRewardedAd = RewardedAdPresenter()
        loadRewarded(context)
    }

    fun loadRewarded(context: Context) = mRewardedAd.loadRewarded(context, adRequest)

    fun showRewarded(activityContext: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) = mRewardedAd.showRewarded(activityContext, onUserEarnedRewardListener)
}
