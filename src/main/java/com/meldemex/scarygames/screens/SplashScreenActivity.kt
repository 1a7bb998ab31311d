/*
 * Runs the launch sequence: it fetches remote config, then uses the shared usingAds and usingSubs
 * flags to choose between ad consent, ads SDK start, a subscription check and a plain timed wait.
 * Each route ends by starting ChooseModActivity or BuySubscriptionActivity through
 * startNextActivity, which also finishes the splash. usingAds is a global that this class
 * overwrites, both from remote config and when consent forbids ads. initBilling must assign
 * billingClient before subAvailable is first read, because the lazy value is computed once and
 * kept.
 */
package com.meldemex.scarygames.screens

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.meldemex.scarygames.R
import com.meldemex.scarygames.app.MyKey
import com.meldemex.scarygames.billing.MyBillingClient
import com.meldemex.scarygames.remote.RemoteConfigLoader
import com.meldemex.scarygames.utils.AdsProvider
import com.meldemex.scarygames.utils.SubscriptionState
import com.meldemex.scarygames.utils.usingAds
import com.meldemex.scarygames.utils.usingSubs
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : AppCompatActivity() {

    private lateinit var consentInformation: ConsentInformation
    /**
     * initializeMobileAdsSdk can be reached twice: from the immediate canRequestAds check and from
     * the consent form callback. getAndSet lets only the first call continue.
     */
    private var isMobileAdsInitializeCalled = AtomicBoolean(false)
    private var billingClient: MyBillingClient? = null
    /**
     * Computed on first read only. If read while billingClient is still null, false is cached for
     * the life of this activity.
     */
    private val subAvailable: Boolean by lazy {
        billingClient?.isSubscriptionsAvailable() ?: false
    }

    private fun isSubAvailable(): Boolean {
        return subAvailable
    }

    private lateinit var remoteConfig: RemoteConfigLoader


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        fetchValuesFromFB()
    }

    private fun fetchValuesFromFB() {
        remoteConfig = RemoteConfigLoader()

        // On failure no flag is taken from remote config, and the app goes straight to the timed
        // jump to ChooseModActivity.
        remoteConfig.fetchAndActivateValues {
            if (it.isSuccessful) {
                Log.d(RemoteConfigLoader.TAG, "Fetch values result: ${it.result}")
                setValuesFromFB()
            } else {
                Log.e(RemoteConfigLoader.TAG, "Fetch failed")
                initDelay()
            }
        }
    }

    private fun setValuesFromFB() {
        // Only usingAds is read from remote config here; usingSubs keeps whatever value it already
        // holds.
        usingAds = remoteConfig.isAdsTurnedOn()

        Log.d(RemoteConfigLoader.TAG, "usingAds: $usingAds")
        Log.d(RemoteConfigLoader.TAG, "usingSubs: $usingSubs")

        // Ads take priority; billing is reached from here only when ads are off, otherwise after
        // ads start, or without them when consent does not allow ads.
        if (usingAds) {
            updateConsentInformation()
        } else if (!usingAds && usingSubs) {
            initBilling()
        } else if (!usingAds && !usingSubs) {
            initDelay()
        }
    }

    private fun updateConsentInformation() {
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The failure callback moves on without ads only when consent cannot allow ads. Otherwise
        // the check just below starts the SDK.
        consentInformation.requestConsentInfoUpdate(
            this, params,
            {
                loadAndShowTheConsentForm()
            },
            {
                Log.w(
                    TAG_CONSENT_INFO, "requestConsentInfoUpdate error " +
                            "${it.errorCode}: ${it.message}"
                )
                if (!consentInformation.canRequestAds()) {
                    goOnWithoutAds()
                }
            })
        // Checked right after the request is sent, so consent already stored lets ads start
        // without waiting for the callbacks. The AtomicBoolean stops the later form callback from
        // initializing a second time.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    private fun loadAndShowTheConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            this
        ) { formError ->
            val errorCode = formError?.errorCode
            val errorMessage = formError?.message
            Log.w(
                TAG_CONSENT_INFO, "loadAndShowConsentFormIfRequired $errorCode: $errorMessage"
            )
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk()
            } else {
                goOnWithoutAds()
            }
        }
    }

    /**
     * Without consent no ad may be requested, so the app goes on as it does with ads off.
     */
    private fun goOnWithoutAds() {
        // Clearing the global makes initBilling later take its no-ads branch, which is
        // offerSubscription instead of showInter.
        usingAds = false
        if (usingSubs) initBilling() else initDelay()
    }

    private fun initializeMobileAdsSdk() {
        Log.d(TAG_CONSENT_INFO, "initializeMobileAdsSdk")

        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        initAds()
        if (usingSubs) {
            initBilling()
        } else {
            // With ads on and subscriptions off, the route goes interstitial, then
            // ChooseModActivity, with no billing client created.
            showInter()
        }
    }

    private fun initAds() {
        (application as MyKey).initMobileAds()
        (application as MyKey).initAppOpen()
        AdsProvider.initInterstitial(this)
    }

    private fun initBilling() {
        /**
         * Check if the user has subscription or not
         */
        billingClient = MyBillingClient(this, lifecycleScope)
        lifecycleScope.launch {
            // The subscription result is read only after a fixed 5-second wait.
            delay(5000)
            if (billingClient!!.isUserHasSubscription()) {
                SubscriptionState.editSubscriptionState(
                    this@SplashScreenActivity,
                    SubscriptionState.State.ACTIVE
                )
                val intent = Intent(this@SplashScreenActivity, ChooseModActivity::class.java)
                startNextActivity(intent)
                Log.d(TAG_SPLASH_SCREEN, "onCreate: sub is active")
            } else {
                SubscriptionState.editSubscriptionState(
                    this@SplashScreenActivity,
                    SubscriptionState.State.UNACTIVE
                )
                // usingAds here may already have been set false by goOnWithoutAds, even though
                // remote config turned ads on.
                if (usingAds) {
                    showInter()
                } else {
                    offerSubscription()
                }
                Log.d(TAG_SPLASH_SCREEN, "onCreate: sub is not active")
            }
        }
    }

    private fun showInter() {
        var elapsedTime = 0
        // Polls every 1000 ms until the 10000 ms limit, so it runs at most 10 checks before it
        // stops waiting. For example, if the ad loads after 3.5 s, the loop breaks on the fourth
        // check at about 3 s of delay plus one more interval.
        val maxTimeInMilliseconds = 10000
        val checkInterval = 1000

        lifecycleScope.launch(Dispatchers.Main) {

            // Wait up to the limit for the interstitial to finish loading
            while (elapsedTime < maxTimeInMilliseconds) {
                if (AdsProvider.isInterstitialLoaded()) {
                    break
                }
                delay(checkInterval.toLong())
                elapsedTime += checkInterval
            }

            // The next activity is started, and the splash finished, before showInterstitial is
            // called with this activity.
            if (AdsProvider.isInterstitialLoaded()) {
                if (usingSubs) {
                    offerSubscription()
                } else {
                    val intent = Intent(this@SplashScreenActivity, ChooseModActivity::class.java)
                    startNextActivity(intent)
                }
                AdsProvider.showInterstitial(this@SplashScreenActivity)
            } else {
                // A fresh load is requested, then after a fixed 5 s the same steps run as in the
                // loaded branch, whether or not the load has finished.
                AdsProvider.loadInterstitial(this@SplashScreenActivity)
                delay(5000)
                if (usingSubs) {
                    offerSubscription()
                } else {
                    val intent = Intent(this@SplashScreenActivity, ChooseModActivity::class.java)
                    startNextActivity(intent)
                }
                AdsProvider.showInterstitial(this@SplashScreenActivity)
            }
        }
    }

    /**
     * The first call reads the billing client's subscription availability and caches it. Without
     * availability the user skips the purchase screen and goes to ChooseModActivity.
     */
    internal fun offerSubscription() {
        Log.d(TAG_SPLASH_SCREEN, "isSubAvail = ${isSubAvailable()}")

        if (isSubAvailable()) {
            val intent = Intent(this, BuySubscriptionActivity::class.java)
            startNextActivity(intent)
        } else {
            val intent = Intent(this, ChooseModActivity::class.java)
            startNextActivity(intent)
        }
    }

    /**
     * Used when ads and subscriptions are both off, when the fetch fails, or when consent forbids
     * ads and subscriptions are off. It waits 3 s, then opens ChooseModActivity.
     */
    private fun initDelay() {
        lifecycleScope.launch {
            delay(3000)
            val intent = Intent(this@SplashScreenActivity, ChooseModActivity::class.java)
            startNextActivity(intent)
        }
    }

    /**
     * finish() removes the splash from the back stack, so pressing back does not return to it.
     */
    internal fun startNextActivity(nextIntent: Intent) {
        startActivity(nextIntent)
        finish()
    }

    companion object {
        private const val TAG_CONSENT_INFO: String = "TAG_CONSENT_INFORMATION"
        private const val TAG_SPLASH_SCREEN = "TAG_SPLASH_SCREEN"
    }

}
