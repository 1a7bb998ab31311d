/*
 * Wraps the Play Billing client to check for and sell one subscription product. Building an
 * instance creates the client and connects right away. A successful setup launches a coroutine
 * that loads the user's subscription purchases and then asks for product details, and both lists
 * are kept in fields for the query methods to read. A lost connection schedules a reconnect on the
 * main looper, with a delay that doubles each time up to fifteen minutes and goes back to one
 * second after a successful setup. Purchase updates reach the listener, which acknowledges each
 * purchased item that is not yet acknowledged.
 */
package com.meldemex.scarygames.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.min

class MyBillingClient(
    private val activity: Activity,
    private val defaultScope: CoroutineScope
) {
    companion object {
        private const val TAG = "TAG_INAPP"
        const val PRODUCT_ID = "bugui"
        /**
         * Kept in the companion, so every instance posts its delayed reconnects through this one
         * main-thread handler.
         */
        private val handler = Handler(Looper.getMainLooper())
        private const val RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L
        /**
         * Doubling from the start value gives 1 s, 2 s, 4 s and so on up to 512 s; the next value,
         * 1024 s, is capped to 900 s.
         */
        private const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L // 15 minutes
    }

    /**
     * Assigned in setupBillingClient, which the init block calls, so it is set before any public
     * method can run.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Stays null until the first purchase query returns, and each later query replaces it.
     */
    private var purchasesList: List<Purchase>? = null
    /**
     * Null before the first product details callback; after that it is the returned list, or an
     * empty list on any non-OK response.
     */
    private var productsList: List<ProductDetails>? = null

    /**
     * Becomes true only when setup returns OK and false on disconnect; a non-OK setup result
     * leaves it unchanged and schedules no retry.
     */
    private var isConnected = false
    private var reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS

    // Must be initialized before setupBillingClient() runs in init
    private val purchaseUpdateListener =
        PurchasesUpdatedListener { billingResult: BillingResult, purchases: MutableList<Purchase>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && purchases != null
            ) {
                // Every purchase in the update goes to handlePurchase, which skips any that are
                // not in the PURCHASED state.
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d(TAG, "billingResult: user has cancelled the purchase flow")
            } else {
                Log.d(TAG, "billingResult other error: ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
        }

    init {
        setupBillingClient()
    }

    /////////////// MyBillingClient initialization ///////////////
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
        startConnection()
    }

    /////////////// Start connection to Google Play ///////////////
    private fun startConnection() {
        // The same anonymous listener handles the first setup and every later reconnect, because
        // the retry passes `this` back to startConnection.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Setup Billing Done")
                    // The billing client is ready. You can query purchases and products here
                    isConnected = true
                    // Reset reconnection timer
                    reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
                    // Query the subscription purchases which the user has
                    defaultScope.launch {
                        // Runs in order: the suspending purchase query completes first, then the
                        // product query starts and fills productsList later in its own callback.
                        queryPurchases()
                        queryAvailableSubscriptions()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "Billing Service Disconnected")
                isConnected = false
                // Inside the object expression, `this` is the state listener, so the retry reuses
                // these same callbacks.
                handler.postDelayed( {
                    billingClient.startConnection(this )
                },
                    reconnectMilliseconds
                )
                // The posted retry already captured the old delay. For example, the first
                // disconnect waits 1 s and the next one waits 2 s.
                reconnectMilliseconds = min(
                    reconnectMilliseconds * 2,
                    RECONNECT_TIMER_MAX_TIME_MILLISECONDS
                )
            }

        })
    }

    /////////////// Query the subscription purchases which the user has ///////////////
    private suspend fun queryPurchases() {
        // The suspending extension returns both the result code and the list, and the list is
        // stored whatever the code is.
        val purchaseResult = billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS)
        Log.d(TAG, "queryPurchases: response code is ${purchaseResult.billingResult.responseCode}")
        Log.d(TAG, "queryPurchases: purchases list is ${purchaseResult.purchasesList}")
        purchasesList = purchaseResult.purchasesList
    }

    fun isConnected() = isConnected

    /**
     * True only after a product details response with code OK and a non-empty list.
     */
    fun isSubscriptionsAvailable() = !productsList.isNullOrEmpty()

    /////////////// Check for active subscription ///////////////
    fun isUserHasSubscription() =
        purchasesList?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true

    /////////////// Ask Google Play for the products that are available for subscription ///////////////
    fun queryAvailableSubscriptions() {
        Log.d(TAG, "queryAvailableSubscriptions: start")
        // Create a query to get the subscriptions for the client
        val queryProductDetailsParamsList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PRODUCT_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParamsList)
            .build()
        // The callback overwrites productsList, so a failed refresh replaces earlier details with
        // an empty list.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) {
                billingResult, productDetailsList ->
            productsList = onProductDetailsResponse(billingResult, productDetailsList)
        }
    }

    /////////////// When the purchase is successful, acknowledge the purchase ///////////////
    private fun handlePurchase(purchase: Purchase) {
        Log.d(TAG, "handlePurchase: $purchase")
        // Pending purchases fall through with no action, so only PURCHASED ones are acknowledged.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // The acknowledgement result is only logged; a failure is not retried here.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    val responseCode = billingResult.responseCode
                    val debugMessage = billingResult.debugMessage
                    Log.d(TAG, "handlePurchase: acknowledge response code is $responseCode")
                    Log.d(TAG, "handlePurchase: acknowledge debugMessage is $debugMessage")
                }
            }
        }
    }

    /////////////// Launch the billing flow. The billing flow is the user interface that lets you purchase the product. ///////////////
    fun lauchBillingFlow(productDetails: ProductDetails): Int {
        // In case of a subscription, you need to pass the offerToken
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
        // Takes the token of the first subscription offer. A product with no offer details fails
        // on the `!!`, and an empty offer list fails on get(0), so callers must pass subscription
        // details.
        val productDetailsParams = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                // For One-time product, "setOfferToken" method shouldn't be called.
                .setProductDetails(productDetails)
                .setOfferToken(offerToken!!)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParams)
            .build()
        // The code returned here only says whether the flow could start; the purchase outcome
        // comes later through purchaseUpdateListener.
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        return billingResult.responseCode
    }

    /**
     * Turns a product details response into a list, so the caller always gets a non-null value.
     */
    private fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>?,
    ): List<ProductDetails> {
        Log.d(TAG, "onProductDetailsResponse: start")
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.i(TAG, "productDetailsList: $productDetailsList")
        // Each non-OK branch only logs, at error, info or wtf level, and then falls through to the
        // empty list at the end.
        when (responseCode) {
            SERVICE_DISCONNECTED,
            SERVICE_UNAVAILABLE,
            BILLING_UNAVAILABLE,
            ITEM_UNAVAILABLE,
            DEVELOPER_ERROR,
            ERROR
                -> Log.e(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
            OK -> {
                Log.i(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
                // An OK response with a null list still gives an empty list, so
                // isSubscriptionsAvailable stays false.
                return productDetailsList ?: emptyList()
            }
            USER_CANCELED -> Log.i(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
            ITEM_NOT_OWNED,
            FEATURE_NOT_SUPPORTED,
            ITEM_ALREADY_OWNED
                -> Log.wtf(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
            else -> Log.wtf(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
        }
        return emptyList()
    }

    /**
     * Closes the client without changing isConnected and without removing any reconnect already
     * posted to the handler.
     */
    fun endConnection() {
        billingClient.endConnection()
    }
}
