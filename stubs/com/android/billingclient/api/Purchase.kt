// Stand-in for Play Billing's Purchase and ProductDetails (com.android.billingclient:billing, not served here):
// what the stand-in BillingClient hands out.
package com.android.billingclient.api

class Purchase internal constructor(val products: List<String>, internal val productType: String, val purchaseToken: String) {
    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class ProductDetails internal constructor(val productId: String, val productType: String)
