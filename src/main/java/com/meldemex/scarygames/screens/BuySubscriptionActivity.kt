/*
 * Sells a subscription through Google Play Billing while a promotional video loops and a 5-second
 * progress bar keeps the close icon hidden. onCreate wires the buttons, starts a pulsing button
 * animation and loads the video, then builds the billing client. Once connected, the client
 * fetches the product details, stores them and writes the price into two description texts. The
 * try button launches the purchase flow with the first offer's token. Purchases come back through
 * purchaseUpdateListener: they are acknowledged, the subscription is marked ACTIVE, and the screen
 * either opens ChooseModActivity or returns a true or false data URI to its caller, depending on
 * how it was launched.
 */
package com.meldemex.scarygames.screens

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.meldemex.scarygames.R
import com.meldemex.scarygames.base.BaseActivity
import com.meldemex.scarygames.billing.MyBillingClient
import com.meldemex.scarygames.databinding.ActivitySubscriptionBinding
import com.meldemex.scarygames.utils.SPLASH_LAUNCH
import com.meldemex.scarygames.utils.SubscriptionState
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BuySubscriptionActivity : BaseActivity<ActivitySubscriptionBinding>(
    ActivitySubscriptionBinding::inflate
) {
    companion object{
        private const val TAG = "TAG_INAPP"
    }
    /**
     * Stays null until queryAvailableSubscriptions succeeds, so the try button treats null as
     * "product not loaded".
     */
    private var productDetails: ProductDetails? = null

    /**
     * Assigned in setupBillingClient at the end of onCreate and closed in startChooseModActivity.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Kept so onPause can cancel the running progress countdown.
     */
    private var progressJob: Job? = null

    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        Log.d(TAG, "billingResult responseCode: ${billingResult.responseCode}")
        Log.d(TAG, "billingResult debugMessage: ${billingResult.debugMessage}")
        // A non-OK result, such as the user cancelling, or a null purchase list is only logged and
        // otherwise ignored.
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
            for(purchase in purchases){
                handlePurchase(purchase)
            }
        }
    }

    private fun isLaunchedFromSplash() : Boolean{
        // A missing extra or a null intent both count as a splash launch.
        return intent?.getBooleanExtra(SPLASH_LAUNCH, true) ?: true
    }

    override fun onBackPressed() {
        if(isLaunchedFromSplash()){
            startChooseModActivity()
        } else {
            // NOT LAUNCHED FROM SPLASH
            val intent = Intent()
            // The "false" URI tells the caller that no purchase was made; turnOffAds sends "true"
            // on success.
            intent.data = "false".toUri()

            setResult(RESULT_OK, intent)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        binding.iconCancel.setOnClickListener{
            onBackPressed()
        }

        binding.tryButton.setOnClickListener{

            // Reached when the product query has not finished yet or did not succeed; the user
            // sees an error and the screen closes like a back press.
            if(productDetails == null){
                Toast.makeText(applicationContext, getString(R.string.sub_error), Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
            else{
                // Only the first subscription offer is used, and its token selects the plan in the
                // billing flow.
                productDetails?.let { productDetails ->
                    productDetails.subscriptionOfferDetails?.get(0)?.let { subscriptionOfferDetails  ->
                        subscriptionOfferDetails.offerToken?.let { offerToken ->
                            val productDetailsParamsList = listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)
                                    .build()
                            )

                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build()

                            // The returned result is only logged; the actual purchase outcome
                            // arrives later in purchaseUpdateListener.
                            val responseCode = billingClient.launchBillingFlow(this, billingFlowParams)

                            Log.d(TAG, "launchBillingFlow: response code ${responseCode.responseCode}")
                        }
                    }
                }
            }
        }

        // ***** BUTTON ANIMATION STARTS ***** //
            val grow1 = PropertyValuesHolder.ofFloat("scaleX", 1.1f)
            val grow2 = PropertyValuesHolder.ofFloat("scaleY", 1.1f)
            // Scales the button up to 1.1 over 310 ms, then reverses back, repeating for as long
            // as the activity runs.
            val bounce: ValueAnimator = ObjectAnimator.ofPropertyValuesHolder(binding.tryButton, grow1, grow2).apply {
                duration = 310
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }
            bounce.start()
        // ***** BUTTON ANIMATION ENDS ***** //
            // ******* VIDEO CODE STARTS ********

        val uri: Uri = "android.resource://$packageName/${R.raw.subscription_video}".toUri()
        // The android.resource URI points the VideoView at the bundled raw video.
        binding.video.setVideoURI(uri)

        // Restarting on completion makes the video loop endlessly.
        binding.video.setOnCompletionListener {
            binding.video.start()
        }

        // **** VIDEO CODE ENDS ****

        setupBillingClient()
    }

    override fun onResume() {
        super.onResume()
        Log.d("TAG", "onResume")
        // The first resume after onCreate starts both the video and the countdown. Each later
        // resume restarts the countdown from zero, hiding the close icon again.
        if(!binding.video.isPlaying){
            startPlayingVideo()
            startProgressAnimation()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("TAG", "onPause")
        // Cancelling the job stops the countdown loop partway, so the close icon stays hidden
        // until the next onResume starts a fresh countdown.
        binding.video.pause()
        progressJob?.cancel()
        progressJob = null
    }

    private fun startPlayingVideo(){
        binding.video.requestFocus()
        binding.video.start()
    }

    private fun startProgressAnimation(){

        binding.iconCancel.visibility = View.INVISIBLE // HIDE X
        // Progress advances 100 every 100 ms up to 5000, which is 50 ticks, so the close icon
        // reappears after about 5 seconds.
        binding.progressBar.max = 5000
        binding.progressBar.progress = 0

        // Because the job runs in lifecycleScope, it is also cancelled automatically when the
        // activity is destroyed.
        progressJob = lifecycleScope.launch(Dispatchers.Main) {
            var progressStatus = 0

            while (progressStatus < 5000) {
                delay(100)
                progressStatus += 100
                binding.progressBar.progress = progressStatus
            }

            binding.iconCancel.visibility = View.VISIBLE // SHOW X
        }
    }

    private fun setupBillingClient() {
        // Every purchase result is delivered to purchaseUpdateListener; the client must exist
        // before startConnection is called.
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()

        startConnection()
    }

    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(TAG, "onBillingSetupFinished: response code is ${billingResult.responseCode}")
                // A failed setup is only logged, so productDetails stays null and the try button
                // shows the error toast.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Setup Billing Done")
                    queryAvailableSubscriptions()
                }
            }
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "Billing Service Disconnected")
                // Each disconnect triggers a new connection attempt, and a successful attempt
                // queries the product details again.
                startConnection()
            }
        })
    }

    private fun queryAvailableSubscriptions() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(MyBillingClient.PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )).build()

        // Requests details for the single product ID as a subscription; an empty list or a non-OK
        // code leaves the UI unchanged.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->

            Log.d(TAG, "queryAvailableSubscriptions: response code is ${billingResult.responseCode}")
            Log.d(TAG, "queryAvailableSubscriptions: debug message is ${billingResult.debugMessage}")
            Log.d(TAG, "queryAvailableSubscriptions: $productDetailsList")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if(productDetailsList.isNotEmpty()){

                    // Each product overwrites productDetails, so the last product in the list is
                    // the one offered for purchase.
                    for(productDetails in productDetailsList){
                        Log.v(TAG, "productDetailsList : $productDetailsList")
                        updateUI(productDetails)
                    }
                }
            }
        }
    }

    private fun updateUI(productDetails: ProductDetails) {
        Log.d(TAG, "BuySubscriptionActivity: updateUI")

        var price = ""

        this.productDetails = productDetails
        val pricingPhases =
            productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList
        // With two pricing phases, the second phase's price is shown; with one phase, that phase's
        // price is shown. Any other count leaves price as an empty string. For example, phases
        // [free, "$4.99"] show "$4.99".
        if(pricingPhases?.size == 2){
            price = pricingPhases[1]?.formattedPrice ?: " "
        }
        if(pricingPhases?.size == 1){
            price = pricingPhases[0]?.formattedPrice ?: " "
        }

        Log.d(TAG, "BuySubscriptionActivity: price = $price")

        runOnUiThread{
            // The current text serves as the format string, so it must contain a placeholder. Once
            // the placeholder is filled in, later calls leave the text unchanged.
            binding.description1.text =
                String.format(binding.description1.text.toString(), price )
            binding.description2.text =
                String.format(binding.description2.text.toString(), price )
        }

    }

    private fun handlePurchase(purchase: Purchase) {
        Log.d(TAG, "handlePurchase: $purchase")
        // Pending or other non-purchased states are skipped, so ads stay on until a later update
        // reports PURCHASED.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // The acknowledgement result is only logged, and turnOffAds runs without waiting
                // for it.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams){ billingResult ->
                    val responseCode = billingResult.responseCode
                    val debugMessage = billingResult.debugMessage
                    Log.d(TAG, "handlePurchase: acknowledge response code is $responseCode")
                    Log.d(TAG, "handlePurchase: acknowledge debugMessage is $debugMessage")
                }
            }
            turnOffAds()
        }
    }

    private fun turnOffAds(){
        // Saves the ACTIVE state before leaving, whichever exit path is taken.
        SubscriptionState.editSubscriptionState(this, SubscriptionState.State.ACTIVE)
        if(isLaunchedFromSplash()){
            startChooseModActivity()
        }
        else{
            // NOT LAUNCHED FROM SPLASH, REPORT THE RESULT BACK TO THE CALLER
            val intent = Intent()
            intent.data = "true".toUri()

            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun startChooseModActivity(){
        // Closes the billing connection before this activity finishes and the next screen opens.
        billingClient.endConnection()
            startActivity(Intent(this, ChooseModActivity::class.java))
            finish()
    }
}
