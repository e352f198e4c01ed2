/*
 * Connects to Play Billing, loads product details, runs one purchase flow at a time, and
 * reconciles purchases reported by Play with the local product table, the purchase table and the
 * wallet. The client connects one second after construction. A successful setup starts a product
 * query, a query of owned purchases, and an acknowledge or consume pass over stored records. Two
 * step-at-a-time state machines serve callers, one for a product query and one for a purchase, and
 * most billing callbacks advance both by one step. Verified purchases are credited to the wallet
 * in a database transaction, then acknowledged or consumed one by one, and finally synced with the
 * server.
 */
package com.selrivio.inappmarket.data.service

import android.app.Activity
import android.content.Context
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Registers itself as the listener for purchase updates, connection events, product-details
 * responses and owned-purchase responses, so every result of the billing client comes back into
 * this instance.
 */
internal class IAMGoogleService(
    private val applicationContext: Context
) : PurchasesUpdatedListener,
    BillingClientStateListener,
    ProductDetailsResponseListener, PurchasesResponseListener {

    /**
     * Mutable because reconnectWithBillingClient replaces it with a new client when the current
     * one is CLOSED, so code must always read this field rather than keep a reference to an old
     * client.
     */
    private var billingClient: BillingClient
    /**
     * Maps a product id to its Play ProductDetails, only for INAPP products that Play returned and
     * that also exist in the local product table. The purchase flow can launch only for ids held
     * here.
     */
    private var mProductDetailMap = HashMap<String, ProductDetails>()
    /**
     * Only one purchase request is tracked at a time, and a new call to
     * processProductPurchaseRequest overwrites this value.
     */
    private var requestedProductId: String? = null
    /**
     * Set when queryOneTimeProductDetails starts. It is cleared by a details response, a final
     * download failure, a disconnect, onDestroy, or closeProductQueryRequest. Both state machines
     * read it so they wait for a query already in flight instead of issuing a second one.
     */
    private var isProductQueryInProcess: Boolean = false
    /**
     * Advanced one step per call to checkAndProcessProductQueryRequest, and reset to NONE by
     * requestToQueryProductDetails.
     */
    private var productQueryRequestState: ProductQueryRequestState = ProductQueryRequestState.NONE
    /**
     * Advanced one step per call to checkAndProcessPurchaseRequest, and reset to NONE by
     * processProductPurchaseRequest.
     */
    private var productPurchaseRequestState: ProductPurchaseRequestState =
        ProductPurchaseRequestState.NONE
    /**
     * Set to null when a purchase request closes, so later callbacks that advance the machine stop
     * at its first guard.
     */
    private var productPurchaseRequestCallback: ProductPurchaseRequestCallback? = null
    /**
     * Set to null by closeProductQueryRequest once the caller has been told that the query
     * finished.
     */
    private var productQueryRequestCallback: ProductQueryRequestCallback? = null

    init {
        // This instance is the PurchasesUpdatedListener, so launchBillingFlow results reach
        // onPurchasesUpdated. enablePendingPurchases lets Play deliver purchases in the PENDING
        // state.
        billingClient = BillingClient
            .newBuilder(applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The connection result arrives later in onBillingSetupFinished or
        // onBillingServiceDisconnected, and those start the first product and purchase queries.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            // Kickoff connection to Billing
            delay(1000L)
            IAMLoggingHelper.log(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this@IAMGoogleService)
        }
    }

    /**
     * Carries no result and no error. It fires after a query step finishes, and also when the
     * client could not connect, so a caller has to read product data elsewhere.
     */
    interface ProductQueryRequestCallback {

        fun onProductQueryFinished()
    }

    /**
     * Moves NONE, then CONNECTING_WITH_BILLING_CLIENT, then GETTING_PRODUCT_DETAILS, then
     * PRODUCT_QUERY_REQUEST_FINISHED, one step for each call to
     * checkAndProcessProductQueryRequest.
     */
    enum class ProductQueryRequestState {
        NONE,
        CONNECTING_WITH_BILLING_CLIENT,
        GETTING_PRODUCT_DETAILS,
        PRODUCT_QUERY_REQUEST_FINISHED
    }

    /**
     * Reports either purchaseRequestFailed or purchaseRequestFinished, once per request.
     * requestingActivity supplies the Activity that launchBillingFlow needs.
     * isPurchaseRequestActive is checked at every step, so the caller can drop the request between
     * steps.
     */
    interface ProductPurchaseRequestCallback {

        fun purchaseRequestFailed(errorCode: IAMPurchaseRequestError?)

        fun purchaseRequestFinished()

        fun requestingActivity(): Activity

        fun isPurchaseRequestActive(): Boolean
    }

    /**
     * Moves in declaration order, one step per call to checkAndProcessPurchaseRequest.
     * PURCHASE_REQUEST_STARTED waits for onPurchasesUpdated or processPurchases.
     */
    enum class ProductPurchaseRequestState {
        NONE,
        CONNECTING_WITH_BILLING_CLIENT,
        GETTING_PRODUCT_DETAILS,
        PURCHASE_REQUEST_STARTED,
        PURCHASE_REQUEST_FINISHED,
    }

    /**
     * Clears the in-flight query flag so a later step can start a new query. Advancing both
     * machines with the client not ready makes a request in CONNECTING_WITH_BILLING_CLIENT end: a
     * purchase fails with FAILED_TO_CONNECT_WITH_BILLING_CLIENT, and a product query calls
     * onProductQueryFinished.
     */
    override fun onBillingServiceDisconnected() {
        IAMLoggingHelper.log(TAG, "onBillingServiceDisconnected")
        isProductQueryInProcess = false
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()
    }

    /**
     * On OK this starts three things: a product-details query, a query of owned INAPP purchases,
     * and the acknowledge or consume pass over records already stored in pending states.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        IAMLoggingHelper.log(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryOneTimeProductDetails()
            val queryPurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                    .build()
            billingClient.queryPurchasesAsync(queryPurchasesParams, this)
            // IAMPurchaseDao is an object, so inside let the name it refers to the DAO itself.
            // Both lists are fresh mutable copies, because validatePurchases removes entries as it
            // goes.
            IAMPurchaseDao.let {
                validatePurchases(
                    it.getAcknowledgePendingPurchases().toMutableList(),
                    it.getConsumePendingPurchases().toMutableList()
                )
            }
        } else {
            // No retry is scheduled here. The next request that finds the client not ready calls
            // reconnectWithBillingClient.
            IAMLoggingHelper.logException(
                TAG, Exception("onBillingSetupFinished: $responseCode $debugMessage")
            )
        }
        // Runs on both success and failure, so a waiting request either moves on or ends instead
        // of hanging.
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()

    }

    /**
     * After endConnection the client is CLOSED, so the next reconnect builds a fresh client rather
     * than reusing this one.
     */
    fun onDestroy() {
        IAMLoggingHelper.log(TAG, "ON_DESTROY")
        if (billingClient.isReady) {
            IAMLoggingHelper.log(TAG, "BillingClient can only be used once -- closing connection")
            billingClient.endConnection()
        }
        isProductQueryInProcess = false
    }

    /**
     * Arrives after queryOneTimeProductDetails. It updates local product rows from Play, then
     * credits purchases that were stored as PURCHASED because their product was not known when
     * they were processed.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        val debugMessage = billingResult.debugMessage
        if (isSuccess(billingResult)) {
            // An empty list updates nothing, and mProductDetailMap keeps its previous contents.
            if (productDetailsList.isEmpty()) {
                IAMLoggingHelper.logException(
                    TAG,
                    "processProductDetails: Found null ProductDetails. Check to see if the products you requested are correctly published " +
                            "in the Google Play Console."
                )
            } else {
                // Validation is reset before the Play results are applied. For example, local
                // products A and B cost REAL_MONEY and C uses another currency. If Play returns
                // only A, then A ends up validated, B does not, and C stays validated.
                val productMap = IAMProductDao.getAllProducts().associateBy { it.productId }
                for ((_, iamProduct) in productMap) {
                    iamProduct.validated = iamProduct.currency != IAMCurrency.REAL_MONEY
                }

                // The map is replaced, not merged, so a product missing from this response can no
                // longer be purchased until a later query returns it.
                mProductDetailMap = HashMap()
                for (productDetails in productDetailsList) {
                    when (productDetails.productType) {
                        BillingClient.ProductType.INAPP -> {
                            // Products that Play returns but that are not in the local table are
                            // skipped and never enter mProductDetailMap.
                            productMap[productDetails.productId]?.let { iamProduct ->
                                iamProduct.validated = true
                                iamProduct.title = productDetails.name
                                iamProduct.description = productDetails.description
                                // formattedPrice is the display string Play gives for the offer.
                                iamProduct.formattedPrice =
                                    productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                                // priceAmountMicros is in millionths of the currency unit, so a
                                // price of 1.99 is stored as 1990000.
                                iamProduct.price =
                                    productDetails.oneTimePurchaseOfferDetails!!.priceAmountMicros
                                mProductDetailMap[iamProduct.productId] = productDetails
                            }
                        }

                        else -> {
                            // Any type other than INAPP is ignored.
                            continue
                        }
                    }
                }

                // Insert into database
                IAMProductDao.insertAll(productMap.values.toList())

                // Update purchases if products were not available before
                var totalGemQuantityAdded = 0L
                // For each PURCHASED row whose product is now known, the quantity is set and
                // credited. For example, quantity 100 plus extraQuantity 20 gives 120, and 120 is
                // added to the wallet total. The row moves to ACKNOWLEDGE_IN_PROCESS for a
                // one-time product, otherwise to CONSUME_IN_PROCESS.
                val currentPurchases =
                    IAMPurchaseDao.getPurchaseListOfState(IAMPurchaseState.PURCHASED)
                currentPurchases.forEach { purchase ->
                    productMap[purchase.productId]?.let { product ->
                        if (purchase.purchaseState == IAMPurchaseState.PURCHASED) {
                            purchase.quantity = product.quantity + product.extraQuantity
                            totalGemQuantityAdded += purchase.quantity
                            if (product.isOneTimeProduct) {
                                purchase.purchaseState = IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS
                            } else {
                                purchase.purchaseState = IAMPurchaseState.CONSUME_IN_PROCESS
                            }
                        }
                    }
                }
                // The purchase rows and the wallet credit commit together. If either reports
                // failure, nothing is committed and both stay as they were. The new in-process
                // rows are acknowledged or consumed by a later validatePurchases pass, not here.
                val database = IAMSDKDatabase.instance.writableDatabase!!
                database.beginTransaction()
                try {
                    val purchaseInsertSuccess =
                        IAMPurchaseDao.insertAllPurchases(currentPurchases, database)
                    val walletAddSuccess = IAMHelperService.addProductQuantityToWallet(
                        totalGemQuantityAdded,
                        IAMProductType.GEMS,
                        database
                    )
                    if (purchaseInsertSuccess && walletAddSuccess) {
                        database.setTransactionSuccessful()
                    }
                } finally {
                    database.endTransaction()
                }
            }
        } else if (isTerribleFailure(billingResult)) {
            // These response codes are not expected.
            IAMLoggingHelper.logException(
                TAG,
                "onProductDetailsResponse - Unexpected error: ${billingResult.responseCode} $debugMessage"
            )
        } else {
            IAMLoggingHelper.logException(
                TAG,
                "onProductDetailsResponse: ${billingResult.responseCode} $debugMessage"
            )
        }
        // Runs on every outcome. A purchase waiting in GETTING_PRODUCT_DETAILS now either launches
        // or fails with PRODUCT_NOT_AVAILABLE, and a waiting product query reports that it
        // finished.
        isProductQueryInProcess = false
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()
        // Requires the SDK instance to exist, because the non-null assertion throws otherwise.
        SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
    }

    /**
     * Receives the outcome of launchBillingFlow, and also purchases that Play pushes outside a
     * flow.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        IAMLoggingHelper.log(TAG, "onPurchasesUpdated: $responseCode $debugMessage")
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                // processPurchases advances the purchase machine itself, after its database
                // writes, so the caller hears purchaseRequestFinished only once the credit has
                // been written.
                processPurchases(purchases)
            } else {
                // With no purchases there is nothing to record, so a request in
                // PURCHASE_REQUEST_STARTED is reported finished right away.
                checkAndProcessPurchaseRequest()
            }
        } else {
            // A code such as USER_CANCELED becomes GOOGLE_BILLING_USER_CANCELED, and the caller
            // receives it through purchaseRequestFailed.
            val purchaseError = purchaseError(billingResult)
            checkAndProcessPurchaseRequest(purchaseError)
        }
    }

    /**
     * Receives the owned INAPP purchases queried after setup, and reconciles them exactly like
     * purchases pushed by Play.
     */
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchasesList: MutableList<Purchase>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            processPurchases(purchasesList)
        } else {
            // A failure is only logged. This path does not advance the purchase machine.
            val purchaseError = purchaseError(billingResult)
            IAMLoggingHelper.logException(
                TAG, "onQueryPurchasesResponseFailed: ${purchaseError.errorLabel()}"
            )
        }
    }

    /**
     * Starts the purchase machine from NONE. An earlier request still in progress is replaced, and
     * its callback is not called.
     */
    fun processProductPurchaseRequest(
        productId: String, callback: ProductPurchaseRequestCallback
    ) {
        this.requestedProductId = productId
        this.productPurchaseRequestCallback = callback
        this.productPurchaseRequestState = ProductPurchaseRequestState.NONE
        checkAndProcessPurchaseRequest()
    }

    /**
     * Starts the query machine from NONE. An earlier callback that has not yet been called is
     * replaced.
     */
    fun requestToQueryProductDetails(callback: ProductQueryRequestCallback) {
        this.productQueryRequestCallback = callback
        this.productQueryRequestState = ProductQueryRequestState.NONE
        checkAndProcessProductQueryRequest()
    }

    /**
     * ITEM_ALREADY_OWNED counts as success when acknowledging or consuming, so such a record is
     * still marked ACKNOWLEDGED or CONSUMED.
     */
    private fun canFailGracefully(billingResult: BillingResult): Boolean {
        return billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
    }

    /**
     * Each call launches one coroutine on the main scope and moves the machine one step, and the
     * recursive calls schedule a new coroutine rather than running inline. Trace with a ready
     * client: NONE goes to CONNECTING, the next call goes to GETTING and starts a query, and the
     * details response then calls back to finish.
     */
    private fun checkAndProcessProductQueryRequest() {
        SelriVioIAMSDK.instance!!.mainThreadScope.launch {
            when (productQueryRequestState) {
                ProductQueryRequestState.NONE -> {
                    productQueryRequestState =
                        ProductQueryRequestState.CONNECTING_WITH_BILLING_CLIENT
                    // If the client is not ready, the next step waits for onBillingSetupFinished
                    // or onBillingServiceDisconnected to call this again.
                    when (billingClient.isReady) {
                        true -> checkAndProcessProductQueryRequest()
                        else -> reconnectWithBillingClient()
                    }
                }

                ProductQueryRequestState.CONNECTING_WITH_BILLING_CLIENT -> {
                    when (billingClient.isReady) {
                        true -> {
                            productQueryRequestState = ProductQueryRequestState.GETTING_PRODUCT_DETAILS
                            // If another query is already in flight, its response calls this
                            // method and finishes the request.
                            when (isProductQueryInProcess) {
                                true -> {
                                    // Wait until response comes for product query
                                }

                                else -> {
                                    queryOneTimeProductDetails()
                                }
                            }
                        }

                        else -> {
                            // The client is still not ready after the connection attempt. The
                            // callback fires anyway, without an error.
                            productQueryRequestCallback?.onProductQueryFinished()
                            closeProductQueryRequest()
                        }
                    }
                }

                // Any call in this state ends the request, whichever callback made it.
                ProductQueryRequestState.GETTING_PRODUCT_DETAILS -> {
                    productQueryRequestCallback?.onProductQueryFinished()
                    closeProductQueryRequest()
                }

                // Closing again does nothing new, because the callback is already null.
                ProductQueryRequestState.PRODUCT_QUERY_REQUEST_FINISHED -> {
                    closeProductQueryRequest()
                }
            }
        }
    }

    /**
     * Three guards run first and close the request without notifying anyone: there is no callback,
     * the caller reports it is inactive, or there is no product id. After that, each call moves
     * one step. purchaseRequestError is read only in PURCHASE_REQUEST_STARTED. Trace: NONE,
     * CONNECTING, GETTING with details cached, STARTED with the flow launched, then
     * onPurchasesUpdated reports the result and the state becomes FINISHED.
     */
    private fun checkAndProcessPurchaseRequest(
        purchaseRequestError: IAMPurchaseRequestError? = null
    ) {
        SelriVioIAMSDK.instance!!.mainThreadScope.launch {
            when {
                productPurchaseRequestCallback == null -> {
                    // Purchase request is not active, no need to continue
                    closeProductPurchaseRequest()
                }

                // Checked before every step, so the caller can stop the flow even while a query or
                // reconnect is pending.
                productPurchaseRequestCallback?.isPurchaseRequestActive() == false -> {
                    // Purchase request is no longer active
                    closeProductPurchaseRequest()
                }

                requestedProductId == null -> {
                    // Invalid product id for the purchase
                    closeProductPurchaseRequest()
                }

                /*
                Process purchase request below
                 */

                productPurchaseRequestState == ProductPurchaseRequestState.NONE -> {
                    productPurchaseRequestState =
                        ProductPurchaseRequestState.CONNECTING_WITH_BILLING_CLIENT
                    // Without a ready client, the next step happens when the connection callbacks
                    // call this method again.
                    when (billingClient.isReady) {
                        true -> checkAndProcessPurchaseRequest()
                        else -> reconnectWithBillingClient()
                    }
                }

                productPurchaseRequestState == ProductPurchaseRequestState.CONNECTING_WITH_BILLING_CLIENT -> {
                    when (billingClient.isReady) {
                        true -> {
                            productPurchaseRequestState = ProductPurchaseRequestState.GETTING_PRODUCT_DETAILS
                            // Cached details skip the query and go straight to the launch step.
                            when (mProductDetailMap.containsKey(requestedProductId)) {
                                true -> checkAndProcessPurchaseRequest()
                                else -> {
                                    // Otherwise the step waits for onProductDetailsResponse, which
                                    // calls this method again.
                                    when (isProductQueryInProcess) {
                                        true -> {
                                            // Wait until response comes for product query
                                        }

                                        else -> {
                                            queryOneTimeProductDetails()
                                        }
                                    }
                                }
                            }
                        }

                        else -> {
                            // The client is still not ready after the connection attempt, so the
                            // request fails instead of waiting.
                            val purchaseError =
                                IAMPurchaseRequestError.FAILED_TO_CONNECT_WITH_BILLING_CLIENT
                            IAMLoggingHelper.logException(
                                TAG, "onPurchaseRequestStartFailed: ${purchaseError.errorLabel()}"
                            )
                            productPurchaseRequestCallback?.purchaseRequestFailed(purchaseError)
                            closeProductPurchaseRequest()
                        }
                    }
                }

                productPurchaseRequestState == ProductPurchaseRequestState.GETTING_PRODUCT_DETAILS -> {
                    // The state is set before launching, so the next call, from
                    // onPurchasesUpdated, is handled as the outcome of the flow.
                    productPurchaseRequestState = ProductPurchaseRequestState.PURCHASE_REQUEST_STARTED
                    when (mProductDetailMap.containsKey(requestedProductId)) {
                        true -> {
                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(
                                    listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(mProductDetailMap[requestedProductId]!!)
                                            .build()
                                    )
                                ).build()
                            // This result only says whether the flow could be shown. The purchase
                            // outcome arrives later in onPurchasesUpdated.
                            val billingResult =
                                billingClient.launchBillingFlow(
                                    productPurchaseRequestCallback!!.requestingActivity(),
                                    billingFlowParams
                                )
                            IAMLoggingHelper.log(
                                TAG,
                                "launchBillingFlow: BillingResponse ${billingResult.responseCode} ${billingResult.debugMessage}"
                            )
                            when (isSuccess(billingResult)) {
                                true -> {
                                    // Wait for the next state
                                }

                                else -> {
                                    val purchaseError = purchaseError(billingResult)
                                    IAMLoggingHelper.logException(
                                        TAG,
                                        "onPurchaseRequestStartFailed: ${purchaseError.errorLabel()}"
                                    )
                                    productPurchaseRequestCallback?.purchaseRequestFailed(purchaseError)
                                    closeProductPurchaseRequest()
                                }
                            }
                        }

                        else -> {
                            // The product is not in the details map even after a query, for
                            // example because Play did not return it or it is missing from the
                            // local table.
                            val purchaseError = IAMPurchaseRequestError.PRODUCT_NOT_AVAILABLE
                            IAMLoggingHelper.logException(
                                TAG, "onPurchasesRequestFailed: ${purchaseError.errorLabel()}"
                            )
                            productPurchaseRequestCallback?.purchaseRequestFailed(purchaseError)
                            closeProductPurchaseRequest()
                        }
                    }
                }

                productPurchaseRequestState == ProductPurchaseRequestState.PURCHASE_REQUEST_STARTED -> {
                    when {
                        // A null error or GOOGLE_BILLING_RESULT_OK means success. processPurchases
                        // calls with no error, so a completed purchase ends up in
                        // purchaseRequestFinished.
                        purchaseRequestError != null && purchaseRequestError != IAMPurchaseRequestError.GOOGLE_BILLING_RESULT_OK -> {
                            IAMLoggingHelper.logException(
                                TAG, "onPurchasesRequestFailed: ${purchaseRequestError.errorLabel()}"
                            )
                            productPurchaseRequestCallback?.purchaseRequestFailed(
                                purchaseRequestError
                            )
                        }

                        else -> {
                            productPurchaseRequestCallback?.purchaseRequestFinished()
                        }
                    }
                    // Closes on both success and failure, so each started request gets exactly one
                    // outcome callback.
                    closeProductPurchaseRequest()
                }

                productPurchaseRequestState == ProductPurchaseRequestState.PURCHASE_REQUEST_FINISHED -> {
                    closeProductPurchaseRequest()
                }
            }
        }
    }

    /**
     * Setting the callback to null makes every later call from unrelated billing callbacks stop at
     * the first guard.
     */
    private fun closeProductPurchaseRequest() {
        requestedProductId = null
        productPurchaseRequestCallback = null
        productPurchaseRequestState = ProductPurchaseRequestState.PURCHASE_REQUEST_FINISHED
    }

    /**
     * Also clears the shared query flag, so the next request, whether a query or a purchase, may
     * start a new query.
     */
    private fun closeProductQueryRequest() {
        productQueryRequestCallback = null
        isProductQueryInProcess = false
        productQueryRequestState = ProductQueryRequestState.PRODUCT_QUERY_REQUEST_FINISHED
    }

    /**
     * Groups codes for which retrying the same call is not expected to help.
     */
    private fun isNonrecoverableError(billingResult: BillingResult): Boolean {
        return setOf(
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR
        ).contains(billingResult.responseCode)
    }

    /**
     * Groups codes for which retrying the same call may succeed.
     */
    private fun isRecoverableError(billingResult: BillingResult): Boolean {
        return setOf(
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        ).contains(billingResult.responseCode)
    }

    private fun isSuccess(billingResult: BillingResult): Boolean {
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Used only to choose the log message in onProductDetailsResponse. Both branches log an
     * exception.
     */
    private fun isTerribleFailure(billingResult: BillingResult): Boolean {
        return setOf(
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            BillingClient.BillingResponseCode.USER_CANCELED
        ).contains(billingResult.responseCode)
    }

    /**
     * Runs on the external scope. It loads the stored purchases by token and the products by id in
     * one batch each, and verifies every Play purchase. It maps the Play state and reconciles it
     * with the stored state, and it sums a net change in GEMS. The changed rows and that change
     * are then written in one transaction, followed by the acknowledge or consume pass, the
     * purchase-machine step, a data refresh, and the analytics property.
     */
    private fun processPurchases(purchasesList: MutableList<Purchase>) {
        IAMLoggingHelper.log(TAG, "processPurchases: ${purchasesList.size} purchase(s)")
        SelriVioIAMSDK.instance!!.externalScope.launch {
            val userId = SelriVioIAMSDK.instance!!.userId()
            val currentPurchasesList = mutableListOf<IAMPurchase>()
            var earnedGemsQuantity = 0L
            val currentPurchaseMap =
                IAMPurchaseDao.getPurchaseListByPurchaseToken(purchasesList.map { it.purchaseToken })
                    .associateBy { it.purchaseToken }
            // Only the first product id of each purchase is used, here and when the record is
            // built.
            val productMap =
                IAMProductDao.getProductListByIds(purchasesList.map { it.products[0] })
                    .associateBy { it.productId }
            purchasesList.forEach { purchase ->
                IAMLoggingHelper.log(TAG, "processPurchases: ${purchase.purchaseToken}")
                // A purchase that fails signature verification is not stored, not credited, and
                // not acknowledged.
                if (IAMSecurityUtils.verifyPurchase(purchase.originalJson, purchase.signature)) {
                    val currentPurchase = currentPurchaseMap[purchase.purchaseToken]
                    // isAcknowledged is checked first, so an acknowledged Play purchase maps to
                    // ACKNOWLEDGED whatever its purchase state is.
                    val purchaseState = when {
                        purchase.isAcknowledged -> IAMPurchaseState.ACKNOWLEDGED
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED -> IAMPurchaseState.PURCHASED
                        purchase.purchaseState == Purchase.PurchaseState.PENDING -> IAMPurchaseState.PENDING
                        else -> IAMPurchaseState.UNSPECIFIED_STATE
                    }
                    // The record is rebuilt from Play data each time. Only the order id and the
                    // derived state are carried over from the stored row.
                    val newPurchase = IAMPurchase(
                        orderId = purchase.orderId,
                        productId = purchase.products[0],
                        purchaseToken = purchase.purchaseToken,
                        purchaseState = purchaseState,
                        purchaseTimestamp = purchase.purchaseTime,
                        clientAppVersion = SelriVioIAMSDK.instance!!.clientCallback.appVersion()
                    )
                    // A null product means the purchase stays uncredited here.
                    // onProductDetailsResponse credits it later if it is still PURCHASED.
                    val product = productMap[newPurchase.productId]
                    if (currentPurchase != null) {
                        // If there is a mismatch of state of purchase on local database
                        // Failed/Pending state needs to updated to the server
                        // And server validated/{purchase_validation in_process} purchase needs to be updated
                        newPurchase.upSyncPending =
                            (currentPurchase.upSyncPending || newPurchase.purchaseState != currentPurchase.purchaseState)
                        // Set order id if current one is empty or null
                        if (newPurchase.orderId.isNullOrEmpty()) {
                            // Keeps a known order id when Play reports none.
                            newPurchase.orderId = currentPurchase.orderId
                        }
                        when {
                            newPurchase.purchaseState != currentPurchase.purchaseState -> {
                                when {
                                    // This is a debit. If the stored row has quantity 120 and is
                                    // CONSUMED, and Play now reports it PENDING,
                                    // earnedGemsQuantity drops by 120, so the wallet loses that
                                    // credit in the same transaction.
                                    newPurchase.purchaseState.isFailedOrPending() -> {
                                        when {
                                            currentPurchase.purchaseState.purchaseValidationInProcess() || currentPurchase.purchaseState.purchaseValidated() -> {
                                                // Purchase can come to failed state multiple times
                                                // A purchase can have acknowledge/consume state and still can come to failed state for the retry
                                                // We should only deduct in case, when the purchase has been purchased,
                                                // has acknowledge/consume in process, acknowledged, consumed
                                                earnedGemsQuantity += -currentPurchase.quantity
                                            }

                                            else -> {
                                                // Do nothing, we allow the current purchase state to be updated as the faiure/pending state
                                                // We can reach here when
                                                // current state on the local machine is PURCHASED

                                            }
                                        }
                                    }

                                    else -> {
                                        //Do nothing
                                    }
                                }

                                when {
                                    // When Play says PURCHASED but the stored row has gone
                                    // further, the state is mapped away from PURCHASED. The credit
                                    // block below then skips it, so the purchase is not credited
                                    // twice. Only the acknowledge or consume call is repeated.
                                    newPurchase.purchaseState == IAMPurchaseState.PURCHASED -> {
                                        when {
                                            currentPurchase.purchaseState.purchaseValidationInProcess() -> {
                                                newPurchase.purchaseState =
                                                    currentPurchase.purchaseState
                                            }

                                            currentPurchase.purchaseState == IAMPurchaseState.ACKNOWLEDGED -> {
                                                newPurchase.purchaseState =
                                                    IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS
                                            }

                                            currentPurchase.purchaseState == IAMPurchaseState.CONSUMED -> {
                                                newPurchase.purchaseState =
                                                    IAMPurchaseState.CONSUME_IN_PROCESS
                                            }
                                        }
                                    }

                                    else -> {
                                        //Do nothing
                                    }
                                }

                            }
                        }
                    } else {
                        // This purchase is not be available in local machine
                        // Therefore, we need update it to the server
                        newPurchase.upSyncPending = true
                    }
                    // Credits only a known product that is still PURCHASED at this point, such as
                    // a new purchase or one that was PENDING before. For example, quantity 100
                    // plus extraQuantity 20 stores 120 and adds 120 to earnedGemsQuantity. The row
                    // then moves to ACKNOWLEDGE_IN_PROCESS for a one-time product, otherwise to
                    // CONSUME_IN_PROCESS.
                    if (product != null) {
                        if (newPurchase.purchaseState == IAMPurchaseState.PURCHASED) {
                            newPurchase.upSyncPending = true
                            newPurchase.quantity = product.quantity + product.extraQuantity
                            earnedGemsQuantity += newPurchase.quantity
                            if (product.isOneTimeProduct) {
                                newPurchase.purchaseState =
                                    IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS
                            } else {
                                newPurchase.purchaseState =
                                    IAMPurchaseState.CONSUME_IN_PROCESS
                            }
                        }
                    }
                    // Rows that are unchanged and already synced are not rewritten.
                    if (newPurchase.upSyncPending) {
                        currentPurchasesList.add(newPurchase)
                    }
                } else {
                    IAMLoggingHelper.logException(
                        TAG, "Invalid signature. Check to make sure your " +
                                "public key is correct."
                    )
                }
            }
            // The rows and the net wallet change commit together or not at all. For example, one
            // new purchase of 120 and one reversed purchase of 50 produce a single credit of 70.
            val database = IAMSDKDatabase.instance.writableDatabase!!
            database.beginTransaction()
            try {
                val purchaseInsertSuccess =
                    IAMPurchaseDao.insertAllPurchases(currentPurchasesList, database)
                val walletAddSuccess = IAMHelperService.addProductQuantityToWallet(
                    earnedGemsQuantity,
                    IAMProductType.GEMS,
                    database
                )
                if (purchaseInsertSuccess && walletAddSuccess) {
                    database.setTransactionSuccessful()
                }
            } finally {
                database.endTransaction()
            }
            // The pending lists are read from the database after the transaction, so rows
            // committed just above are acknowledged or consumed in this pass.
            IAMPurchaseDao.let {
                validatePurchases(it.getAcknowledgePendingPurchases().toMutableList(), it.getConsumePendingPurchases().toMutableList())
            }
            // Passes no error, so a request in PURCHASE_REQUEST_STARTED reports
            // purchaseRequestFinished.
            checkAndProcessPurchaseRequest()
            SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
            // Updates the analytics property from the SDK's current remove-ads state, which is
            // read after the writes above.
            IAMGoogleAnalytics.setRemoveAdsProperty(SelriVioIAMSDK.instance!!.isRemoveAdsPurchased())
        }
    }

    /**
     * Translates a Play response code into the SDK's error type. Any code not listed becomes
     * GOOGLE_BILLING_UNKNOWN_ERROR.
     */
    private fun purchaseError(billingResult: BillingResult): IAMPurchaseRequestError {
        return when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> IAMPurchaseRequestError.GOOGLE_BILLING_RESULT_OK
            BillingClient.BillingResponseCode.USER_CANCELED -> IAMPurchaseRequestError.GOOGLE_BILLING_USER_CANCELED
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> IAMPurchaseRequestError.GOOGLE_BILLING_SERVICE_UNAVAILABLE
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> IAMPurchaseRequestError.GOOGLE_BILLING_BILLING_UNAVAILABLE
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> IAMPurchaseRequestError.GOOGLE_BILLING_ITEM_UNAVAILABLE
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> IAMPurchaseRequestError.GOOGLE_BILLING_DEVELOPER_ERROR
            BillingClient.BillingResponseCode.ERROR -> IAMPurchaseRequestError.GOOGLE_BILLING_COMMON_ERROR
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> IAMPurchaseRequestError.GOOGLE_BILLING_ITEM_ALREADY_OWNED
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> IAMPurchaseRequestError.GOOGLE_BILLING_ITEM_NOT_OWNED
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> IAMPurchaseRequestError.GOOGLE_BILLING_SERVICE_DISCONNECTED
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> IAMPurchaseRequestError.GOOGLE_BILLING_FEATURE_NOT_SUPPORTED
            BillingClient.BillingResponseCode.NETWORK_ERROR -> IAMPurchaseRequestError.GOOGLE_BILLING_NETWORK_ERROR
            else -> IAMPurchaseRequestError.GOOGLE_BILLING_UNKNOWN_ERROR
        }
    }

    /**
     * First downloads the product list from the server, then asks Play for details of the active
     * real-money ids. The default retryCount is MAX_RETRY_ATTEMPT minus 1, which is 2, so failures
     * retry with 1 and then 0, allowing at most three downloads. The in-flight flag stays set
     * across retries.
     */
    private fun queryOneTimeProductDetails(retryCount: Int = MAX_RETRY_ATTEMPT - 1) {
        isProductQueryInProcess = true
        IAMLoggingHelper.log(TAG, "queryOneTimeProductDetails")
        IAMHelperService.downSyncIAMProductList(object : IAMRequestCallback {
            override fun onSuccess() {
                val params = QueryProductDetailsParams.newBuilder()
                val productList = mutableListOf<QueryProductDetailsParams.Product>()
                IAMHelperService.getActiveRealMoneyIAMProductIds().forEach { productId ->
                    productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                }
                // With no active real-money ids, Play is not queried and no details response
                // follows.
                if (productList.isNotEmpty()) {
                    params.setProductList(productList)
                    // The response arrives in onProductDetailsResponse, which updates the map and
                    // advances both machines.
                    billingClient.queryProductDetailsAsync(params.build(), this@IAMGoogleService)
                }
                // Only the purchase machine is advanced here, before the details response arrives.
                checkAndProcessPurchaseRequest()
            }

            // Runs when the product-list download fails.
            override fun onFailure() {
                if (retryCount > 0) {
                    queryOneTimeProductDetails(retryCount - 1)
                } else {
                    // The flag is cleared only after the last attempt, so waiting steps do not
                    // start a parallel query during retries.
                    isProductQueryInProcess = false
                }
                checkAndProcessPurchaseRequest()
                checkAndProcessProductQueryRequest()
            }

        })

    }

    /**
     * Does nothing while a connection attempt is in progress or the client is ready. A
     * DISCONNECTED client reconnects as it is. The result comes back through
     * onBillingSetupFinished or onBillingServiceDisconnected.
     */
    private fun reconnectWithBillingClient() {
        when {
            !billingClient.isReady -> {
                when (billingClient.connectionState) {
                    BillingClient.ConnectionState.CONNECTING -> {
                        // Connection is already in progress
                    }

                    else -> {
                        if (billingClient.connectionState == BillingClient.ConnectionState.CLOSED) {
                            // A closed client can't be reused, so build a new one
                            billingClient = BillingClient
                                .newBuilder(applicationContext)
                                .setListener(this)
                                .enablePendingPurchases()
                                .build()
                        }
                        billingClient.startConnection(this@IAMGoogleService)
                    }
                }
            }

            else -> {
                // Do nothing -- billing client is already connected
            }
        }

    }

    /**
     * Handles one purchase per call. On success it calls itself again from the billing callback,
     * so acknowledgments run before consumes, one at a time. For example, with [A] to acknowledge
     * and [B, C] to consume, the order is acknowledge A, consume B, consume C, then sync. A
     * failure only logs, and the remaining entries are not processed in that chain.
     */
    private fun validatePurchases(
        acknowledgePurchases: MutableList<IAMPurchase>,
        consumePurchases: MutableList<IAMPurchase>
    ) {
        when {
            acknowledgePurchases.isNotEmpty() -> {
                // Go to acknowledge state
                val currentPurchase = acknowledgePurchases.removeAt(0)
                SelriVioIAMSDK.instance!!.externalScope.launch {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(currentPurchase.purchaseToken)
                        .build()
                    // The result callback continues the chain, so the next purchase starts only
                    // after this one has finished.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                        when {
                            isSuccess(billingResult) || canFailGracefully(billingResult) -> {
                                IAMLoggingHelper.log(
                                    TAG,
                                    "Acknowledge success - token: ${currentPurchase.purchaseToken}"
                                )
                                // ACKNOWLEDGED with upSyncPending set means the server learns of
                                // the change at the final sync.
                                currentPurchase.purchaseState =
                                    IAMPurchaseState.ACKNOWLEDGED
                                currentPurchase.upSyncPending = true
                                IAMPurchaseDao.insertPurchase(currentPurchase)
                                IAMGoogleAnalytics.sendCustomEvent(
                                    "IAM_RemoveAds_Purchase_acknowledged",
                                    "IAM_RemoveAds",
                                    "IAM_RemoveAds_Purchase_acknowledged",
                                    "IAM_RemoveAds_Purchase_acknowledged_${currentPurchase.productId}"
                                )
                                // Only reached on success, so the chain continues only from here.
                                validatePurchases(acknowledgePurchases, consumePurchases)
                            }

                            else -> {
                                val iapPurchaseError = purchaseError(billingResult)
                                IAMGoogleAnalytics.sendCustomEvent(
                                    eventName = "IAM_RemoveAds_Purchase_AcknowledgeFailed",
                                    category = "IAM_RemoveAds",
                                    action = "IAM_RemoveAds_Purchase_AcknowledgeFailed_${iapPurchaseError.errorLabel()}",
                                    label =
                                    "IAM_RemoveAds_Purchase_AcknowledgeFailed_${iapPurchaseError.errorLabel()}_${currentPurchase.productId}"
                                )
                                IAMLoggingHelper.logException(
                                    TAG,
                                    "Failed to acknowledge for token ${currentPurchase.purchaseToken} - ${iapPurchaseError.errorLabel()}"
                                )
                            }
                        }
                    }
                }
            }

            // Consumes run only after the acknowledge list is empty.
            consumePurchases.isNotEmpty() -> {
                // Go to consume state
                val currentPurchase = consumePurchases.removeAt(0)
                val consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(currentPurchase.purchaseToken)
                        .build()
                billingClient.consumeAsync(consumeParams) { billingResult, _ ->
                    if (isSuccess(billingResult) || canFailGracefully(billingResult)) {
                        IAMLoggingHelper.log(
                            TAG, "Consume success - token: ${currentPurchase.purchaseToken}"
                        )
                        // CONSUMED with upSyncPending set means the server learns of the change at
                        // the final sync.
                        currentPurchase.purchaseState = IAMPurchaseState.CONSUMED
                        currentPurchase.upSyncPending = true
                        IAMPurchaseDao.insertPurchase(currentPurchase)
                        IAMGoogleAnalytics.sendCustomEvent(
                            "IAM_Gems_Purchase_Consumed",
                            "IAM_Gems",
                            "IAM_Gems_Purchase_Consumed",
                            "IAM_Gems_Purchase_Consumed_${currentPurchase.productId}"
                        )
                        // Only reached on success, so the chain continues only from here.
                        validatePurchases(acknowledgePurchases, consumePurchases)
                    } else {
                        val iapPurchaseError = purchaseError(billingResult)
                        IAMLoggingHelper.logException(
                            TAG,
                            "Failed to consume for token ${currentPurchase.purchaseToken} - ${iapPurchaseError.errorLabel()}"
                        )
                        IAMGoogleAnalytics.sendCustomEvent(
                            eventName = "IAM_Gems_Purchase_ConsumeFailed",
                            category = "IAM_Gems",
                            action = "IAM_Gems_Purchase_ConsumeFailed_${iapPurchaseError.errorLabel()}",
                            label = "IAM_Gems_Purchase_ConsumeFailed_${iapPurchaseError.errorLabel()}_${currentPurchase.productId}"
                        )
                    }

                }
            }

            else -> {
                // Sync User Wallet and all pending purchases to server
                SelriVioIAMSDK.instance!!.syncUserWalletAndPurchases(callServerApi = false)
            }
        }
    }

    /**
     * MAX_RETRY_ATTEMPT counts total download attempts, because queryOneTimeProductDetails starts
     * its retry count one below it.
     */
    companion object {
        private const val TAG: String = "IAPService"
        private const val MAX_RETRY_ATTEMPT: Int = 3
    }

}
