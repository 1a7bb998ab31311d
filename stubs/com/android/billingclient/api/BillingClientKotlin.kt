// Stand-in for Play Billing's Kotlin extensions (billing-ktx, not served here).
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.queryPurchasesAsync(productType: String): PurchasesResult =
    suspendCoroutine { continuation ->
        queryPurchasesAsync(productType) { billingResult, purchases ->
            continuation.resume(PurchasesResult(billingResult, purchases))
        }
    }
