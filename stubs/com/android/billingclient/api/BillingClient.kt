// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, which no registry here serves).
// Billing is a service of the Play Store, which is absent: this client connects at once, knows each product it is
// asked about, and nobody owns any. A billing flow is recorded and never ends in a purchase by itself; only a
// test's own call, completePurchase, gives one to the open clients.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        synchronized(clients) { clients += this }
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
        synchronized(clients) { clients -= this }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) {
        val purchases = synchronized(owned) { owned.filter { it.productType == params.productType } }
        responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases.toMutableList())
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, responseListener: ProductDetailsResponseListener) {
        val details = params.productList.map { ProductDetails(it.productId, it.productType) }
        responseListener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList())
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        synchronized(owned) { owned.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true } }
        responseListener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        synchronized(launchedFlows) { launchedFlows += params }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener!!)
    }

    object BillingResponseCode {
        const val OK = 0
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    companion object {
        private val clients = mutableListOf<BillingClient>()
        private val owned = mutableListOf<Purchase>()

        /** The billing flows launched in this process, oldest first. */
        val launchedFlows = mutableListOf<BillingFlowParams>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /**
         * For a test only: the user has bought the one-time product; the open clients hear of it as from a finished flow.
         */
        fun completePurchase(productId: String) {
            val purchase = synchronized(owned) { Purchase(listOf(productId), ProductType.INAPP, "token-${owned.size}-$productId").also { owned += it } }
            synchronized(clients) { clients.toList() }.forEach {
                it.listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
            }
        }

        /**
         * For a test only: forgets the clients, the purchases and the launched flows, which outlive a test in this JVM.
         */
        fun reset() {
            synchronized(clients) { clients.clear() }
            synchronized(owned) { owned.clear() }
            synchronized(launchedFlows) { launchedFlows.clear() }
        }
    }
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
