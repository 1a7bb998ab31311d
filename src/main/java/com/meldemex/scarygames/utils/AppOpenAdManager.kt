package com.meldemex.scarygames.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenAdManager {

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    var isShowingAd = false
    private var loadTime: Long = 0

    /**
     * Load an ad.
     *
     *  @param context the context of the activity that loads the ad
     */
    fun loadAd(context: Context) {
        // Skips a second request while one is in flight, and skips reloading while a cached ad is
        // under 4 hours old.
        if (isLoadingAd || isAdAvailable()) return

        isLoadingAd = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            context,
            AD_ID_APP_OPEN,
            request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                    // Recorded only on success; it is what the 4-hour expiry in isAdAvailable
                    // measures from.
                    loadTime = Date().time

                    Log.d(TAG_APP_OPEN, "onAdLoaded.")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // appOpenAd is left as it was, so a later call can retry.
                    isLoadingAd = false
                    Log.d(TAG_APP_OPEN, "onAdFailedToLoad: ${loadAdError.message}")
                }
            })
    }

    /** Check if ad was loaded less than n hours ago.  */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // Before any load loadTime is 0, so the difference is huge and the check is false;
        // availability then rests on appOpenAd being null.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        // With numHours = 4 the limit is 14,400,000 ms.
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /** Check if ad exists and can be shown.  */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    /**
     * For callers that need no completion notice; passes a listener that does nothing.
     */
    fun showAdIfAvailable(activity: Activity) {
        showAdIfAvailable(activity, object : OnShowAdCompleteListener {
            override fun onShowAdComplete() {
            }
        })
    }

    /**
     * Show the ad if one isn't already showing.
     *
     * @param activity the activity that shows the app open ad
     * @param onShowAdCompleteListener the listener to be notified when an app open ad is complete
     */
    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d(TAG_APP_OPEN, "The app open ad is already showing.")
            return
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdAvailable()) {
            Log.d(TAG_APP_OPEN, "The app open ad is not ready yet.")
            // The listener fires even though nothing was shown, so callers can continue their
            // flow.
            onShowAdCompleteListener.onShowAdComplete()
            loadAd(activity)
            return
        }

        Log.d(TAG_APP_OPEN, "Will show ad.")

        // The callback is set before show so dismissal or failure always clears the ad and starts
        // the next load.
        appOpenAd!!.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false

                    Log.d(TAG_APP_OPEN, "onAdDismissedFullScreenContent.")

                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false

                    Log.d(TAG_APP_OPEN, "onAdFailedToShowFullScreenContent: ${adError.message}")

                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity)
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG_APP_OPEN, "onAdShowedFullScreenContent.")
                }
            }

        // Set before show so a second call made during display returns early.
        isShowingAd = true
        appOpenAd!!.show(activity)
    }
}
