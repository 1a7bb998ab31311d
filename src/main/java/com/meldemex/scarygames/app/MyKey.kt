/*
 * Starts app metrics when the process starts and decides whether to show an app-open ad when the
 * app as a whole returns to the foreground. onActivityStarted records the latest started activity
 * and whether that screen allows the ad, and the process-level ON_START observer then reads those
 * two fields. No ad is ever shown until initAppOpen creates the manager, because every ad call
 * goes through a nullable reference. Subscription state is read fresh on each event, so an active
 * subscription stops both the recording and the showing.
 */
package com.meldemex.scarygames.app

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.meldemex.scarygames.screens.DownloadDefaultModActivity
import com.meldemex.scarygames.screens.DownloadModFromHostActivity
import com.meldemex.scarygames.utils.AppOpenAdManager
import com.meldemex.scarygames.utils.OnShowAdCompleteListener
import com.meldemex.scarygames.utils.SubscriptionState
import com.meldemex.scarygames.utils.usingAds
import com.google.android.gms.ads.MobileAds
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MyKey : Application(), Application.ActivityLifecycleCallbacks,
    LifecycleObserver {

    /**
     * Stays false until onActivityStarted runs under the ad conditions, so no ad is shown before
     * then.
     */
    private var shouldShowAppOpen = false
    private var appOpenAdManager: AppOpenAdManager? = null
    private var currentActivity: Activity? = null

    /**
     * Only ACTIVE counts as subscribed; every other state is treated as unsubscribed.
     */
    private fun isSubscribed() = SubscriptionState.isSubscribed(this) == SubscriptionState.State.ACTIVE

    override fun onCreate() {
        super.onCreate()

        initMetrica()

        // Registering itself makes onActivityStarted run for every activity in the process.
        registerActivityLifecycleCallbacks(this)
        // Process ON_START fires once when the whole app comes to the foreground, not once per
        // activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun initMetrica() {
        val apiKey = "YOUR_APPMETRICA_API_KEY"
        val config = YandexMetricaConfig.newConfigBuilder(apiKey).build()

        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    fun initMobileAds() {
        // From Android P, WebView data directories cannot be shared between processes, so any
        // process other than the main one gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        MobileAds.initialize(this) {}
    }

    /**
     * Must be called before any ad can appear; until then both showAdIfAvailable paths do nothing.
     */
    fun initAppOpen() {
        appOpenAdManager = AppOpenAdManager()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // Needs ads enabled, a last started screen that allows the ad, and no active subscription.
        if (usingAds && shouldShowAppOpen && !isSubscribed()) {
            currentActivity?.let { appOpenAdManager?.showAdIfAvailable(it) }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // A null manager makes isShowingAd compare unequal to false, so nothing is recorded before
        // initAppOpen; activities started while an ad is showing are also not recorded.
        if (usingAds && appOpenAdManager?.isShowingAd == false && !isSubscribed()) {

            currentActivity = activity
            // The app open ad is not shown over the download screens
            shouldShowAppOpen = when(activity::class.java) {
                // The match is on the exact class, so subclasses of these screens still allow the
                // ad.
                DownloadDefaultModActivity::class.java, DownloadModFromHostActivity::class.java -> false
                else -> true
            }
        }
    }

    /**
     * Lets a screen request the ad with a completion listener; does nothing before initAppOpen.
     */
    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        appOpenAdManager?.showAdIfAvailable(activity, onShowAdCompleteListener)
    }

    // region unused
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    // endregion
}
