/*
 * Keeps one Play Billing connection for the life of the view model and publishes through
 * premiumState whether the in-app product "premium" is owned. The connection starts in init. Once
 * setup succeeds, owned purchases are queried and fed to processPurchases, and the product details
 * are fetched and cached for purchaseItem. Results from the billing flow come back through
 * onPurchasesUpdated into the same processPurchases path. Disconnects and calls made while the
 * client is not ready share a small retry budget, and onCleared ends the connection.
 */
package phosphorus.appusage.main

import android.app.Activity
import android.app.Application
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class BillingViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Written with postValue because billing callbacks may arrive off the main thread.
     */
    private val premiumState = MutableLiveData<Boolean>()
    private val billingClient: BillingClient
    /**
     * Each retryConnection call spends one retry, and a successful setup restores the count to 3;
     * for example, three failed reconnects in a row leave it at 0, and later retries do nothing.
     */
    private var retryCount: Int = 3
    /**
     * Stays null until the details query returns "premium", and purchaseItem cannot start a flow
     * without it.
     */
    private var productDetails: ProductDetails? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    init {
        billingClient = BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases().build()
        Timber.d("Billing model has been created")
        billingClient.startConnection(this)
    }

    private fun retryConnection() {
        if (retryCount > 0 && !billingClient.isReady) {
            retryCount -= 1
            billingClient.startConnection(this)
        }
    }

    private fun processPurchases(purchases: List<Purchase>?) {
        if (purchases != null) {
            for (purchase in purchases) {
                // Purchases in other states, such as pending ones, are neither acknowledged nor
                // counted as premium.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                        scope.launch {
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { result: BillingResult ->
                                onAcknowledgeResult(
                                    result
                                )
                            }
                        }
                    }
                    if (purchase.products.contains(SKU_PREMIUM)) {
                        premiumState.postValue(true)
                        // The first matching purchase ends the loop, so later entries in the list
                        // are not processed.
                        return
                    }
                }
            }
        }
        // False is posted only while no value is set, so an update without premium never replaces
        // an earlier true.
        if (premiumState.value == null) premiumState.postValue(false)
    }

    private fun onAcknowledgeResult(billingResult: BillingResult) {

    }

    private  fun onProductDetailsResponse(
        model: BillingViewModel,
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        // billingResult is not checked, and if several entries match, the last one is kept.
        for (one in productDetailsList) {
            if (one.productId == SKU_PREMIUM) {
                model.productDetails = one
            }
        }
    }

    fun loadPremiumState(): LiveData<Boolean> {
        return premiumState
    }

    override fun onBillingServiceDisconnected() {
        Timber.d("billing disconnected ")
        retryConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Resets the budget so that later disconnects can retry again.
            retryCount = 3
            val pQuery = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build()
            billingClient.queryPurchasesAsync(pQuery) { br, purchases ->
                if (br.responseCode == BillingClient.BillingResponseCode.OK) {
                    processPurchases(
                        purchases
                    )
                }
            }

            val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(SKU_PREMIUM)
                    .setProductType(BillingClient.ProductType.INAPP).build()
            )
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(
                    productList
                ).build()
            ) { billingResult: BillingResult, productDetailsList: MutableList<ProductDetails> ->
                this.onProductDetailsResponse(
                    this,
                    billingResult,
                    productDetailsList
                )
            }
        } else {
            // A failed setup still gives observers false, so they are not left without a value.
            premiumState.postValue(false)
        }
    }

    override fun onCleared() {
        billingClient.endConnection()
        super.onCleared()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed flows and null lists are ignored, leaving premiumState unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases)
        }
    }

    fun purchaseItem(activity: Activity) {
        if (billingClient.isReady) {
            if (productDetails != null) {
                val products: MutableList<BillingFlowParams.ProductDetailsParams> = ArrayList()
                products.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails!!).build()
                )
                val billingBuilder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(products)
                // This only launches the flow; whether the product was bought arrives later
                // through onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, billingBuilder.build()).responseCode
            } else {
                Toast.makeText(getApplication(), "Error...", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(getApplication(), "Error...", Toast.LENGTH_LONG).show()
            // A client that is not ready also spends one retry from the shared budget.
            retryConnection()
        }
    }

    companion object {
        const val SKU_PREMIUM: String = "premium"
    }
}
