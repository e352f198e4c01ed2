/*
 * Drives the in-app market SDK under Robolectric with a plain Application. Each test initialises
 * the SDK and seeds two products in Firestore. It down-syncs them, then feeds purchases into the
 * Google billing listener. The purchases are signed with an RSA pair generated per test instance,
 * whose public half is installed as the verification key. Tests wait on the data-refresh count or
 * poll conditions while idling the main looper. They read results back through the DAOs, the
 * wallet helpers and Firestore. The key is cleared after each test.
 */
package com.selrivio.inappmarket

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.firestore.FirebaseFirestore
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The configured plain Application replaces the manifest's, so no app start-up code runs and
 * start() initialises the SDK by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IAMMarketTest {

    /**
     * JUnit builds a new instance for each test, so each test signs with its own 1024-bit pair.
     * The public half verifies purchases only after useTestKey.
     */
    private val keyPair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    /**
     * The refresh callback registered in start() increments this count, and deliver waits for it
     * to rise.
     */
    private var refreshCount = 0

    /**
     * Server time comes from the local clock, the app version is fixed at 11, and no inventory
     * items are supported.
     */
    private val client = object : IAMClientCallback {
        override fun fetchServerTime(callback: IAMServerTimeCallback) = callback.onSuccess(System.currentTimeMillis())
        override fun appVersion(): Int = 11
        override fun savedServerTime(): Long = System.currentTimeMillis()
        override fun supportedInventoryItemList(productType: IAMProductType) = emptyList<IAMInventoryItem>()
        override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? = null
    }

    /**
     * getInstance is null before initSDK runs, so every helper that calls this needs start()
     * first.
     */
    private fun sdk() = SelriVioIAMSDK.getInstance()!!

    /** As the application does at start, then the catalogue as the Firestore down-sync brings it. */
    private fun start(uid: String?) {
        // With a null uid, purchases credit the "guest" wallet, as the gem test reads back.
        SelriVioIAMSDK.initSDK(RuntimeEnvironment.getApplication(), IAMClient.TIGER_AND_GOATS, client, uid, "Log out")
        sdk().registerDataRefreshCallback("test", object : IAMDataRefreshCallback {
            override fun onDataRefreshed() { refreshCount++ }
        })
        product("remove_ads", IAMProductType.REMOVE_ADS_PRODUCT, 0, oneTime = true)
        // gems_100 carries quantity 100 and extraQuantity 100 / 5 = 20, so its purchase records
        // 120.
        product("gems_100", IAMProductType.GEMS, 100, oneTime = false)
        var synced = false
        // A failed down-sync fails the test at once. A success sets the flag that awaitUntil
        // polls.
        IAMHelperService.downSyncIAMProductList(object : IAMRequestCallback {
            override fun onSuccess() { synced = true }
            override fun onFailure() = fail("product down-sync failed")
        })
        awaitUntil { synced }
    }

    private fun product(id: String, type: IAMProductType, quantity: Long, oneTime: Boolean) {
        // The document id is the product id, and the fixed modification time is what the down-sync
        // reads.
        FirebaseFirestore.getInstance().collection("iam_products").document(id).set(IAMProduct().apply {
            productId = id; productType = type; currency = IAMCurrency.REAL_MONEY; status = IAMProductStatus.ACTIVE
            this.quantity = quantity; extraQuantity = quantity / 5; isOneTimeProduct = oneTime; lastModificationTime = 1000L
        })
    }

    /**
     * The token appears both as the orderId suffix and as purchaseToken. Replacing it, as the
     * refused delivery does, therefore changes both fields.
     */
    private fun purchaseJson(productId: String, token: String) =
        """{"orderId":"GPA.$token","packageName":"com.selrivio.tigerandgoats","productId":"$productId",""" +
                """"purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"$token","acknowledged":false}"""

    /**
     * Produces a base64 SHA1withRSA signature with no line breaks over the exact JSON bytes. Any
     * change to the JSON invalidates it.
     */
    private fun sign(data: String): String = Signature.getInstance("SHA1withRSA").run {
        initSign(keyPair.private)
        update(data.toByteArray())
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    private fun useTestKey() {
        // Installs the X.509-encoded public key as base64 in the static field that verifyPurchase
        // reads.
        IAMSecurityUtils.base64PublicKey = Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)
    }

    /** Play's listener reports the purchase; waits until the market has processed it. */
    private fun deliver(json: String, signature: String) {
        val before = refreshCount
        sdk().iamGoogleService.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(json, signature))
        )
        // The wait ends only when a refresh fires. A delivery that never triggers one, including a
        // rejected one, fails with a timeout.
        awaitUntil { refreshCount > before }
    }

    private fun awaitUntil(condition: () -> Boolean) {
        // 6000 rounds of 5 ms give about 30 s of sleep, plus looper idling, before the test fails.
        repeat(6000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        fail("timed out")
    }

    /**
     * Fixed waiting of about 200 ms for work with no observable end. It is used before asserting
     * that something did not happen.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    private fun gems(userId: String) = IAMHelperService.getUserWallet(userId).getProductQuantity(IAMProductType.GEMS)

    @After
    fun dropTestKey() {
        IAMSecurityUtils.base64PublicKey = null
    }

    @Test
    fun removeAdsPurchaseIsVerifiedStoredAndTurnsAdsOffWhileAWrongSignatureIsRefused() {
        start(null)
        val json = purchaseJson("remove_ads", "token-ra")
        // Before the test key is installed, even a correct signature fails verification.
        assertFalse("no key in the project: nothing verifies", IAMSecurityUtils.verifyPurchase(json, sign(json)))
        useTestKey()

        // The signature covers different JSON, so the purchase is refused. No purchase row is
        // stored, no wallet entry is pending, and ads stay on.
        deliver(json, sign(json.replace("token-ra", "token-other")))
        assertNull(IAMPurchaseDao.getPurchaseByPurchaseToken("token-ra"))
        assertTrue(IAMUserWalletDao.getUpSyncPendingWalletPendingEntries().isEmpty())
        assertFalse(sdk().isRemoveAdsPurchased())

        deliver(json, sign(json))
        // The acknowledge cannot reach Play here, so the purchase stays in ACKNOWLEDGE_IN_PROCESS.
        assertEquals(IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS, IAMPurchaseDao.getPurchaseByPurchaseToken("token-ra")!!.purchaseState)
        assertTrue(sdk().isRemoveAdsPurchased())
    }

    @Test
    fun purchaseRequestWithoutBillingFailsWithTheConnectErrorAndCreditsNothing() {
        start(null)
        var error: IAMPurchaseRequestError? = null
        sdk().iamGoogleService.processProductPurchaseRequest("remove_ads", object : IAMGoogleService.ProductPurchaseRequestCallback {
            override fun purchaseRequestFailed(errorCode: IAMPurchaseRequestError?) { error = errorCode }
            override fun purchaseRequestFinished() = fail("finished without billing")
            // Throwing here fails the test if a billing flow is ever launched.
            override fun requestingActivity(): Activity = throw AssertionError("billing flow launched")
            override fun isPurchaseRequestActive(): Boolean = true
        })
        awaitUntil { error != null }
        // No billing connection exists under Robolectric, so the request ends with the connect
        // error and credits nothing.
        assertEquals(IAMPurchaseRequestError.FAILED_TO_CONNECT_WITH_BILLING_CLIENT, error)
        assertTrue(IAMPurchaseDao.getAllPurchases().isEmpty())
        assertTrue(IAMUserWalletDao.getUpSyncPendingWalletPendingEntries().isEmpty())
        assertFalse(sdk().isRemoveAdsPurchased())
    }

    @Test
    fun gemPackCreditsTheWalletThroughPendingEntriesAndSpendingTakesFromIt() {
        start(null)
        useTestKey()
        // Seeds the guest wallet with 30 gems before the purchase.
        IAMUserWalletDao.insertOrUpdateWallet(IAMHelperService.getUserWallet("guest").apply {
            addProductQuantity(IAMProductType.GEMS, 30)
        })

        val json = purchaseJson("gems_100", "token-g")
        deliver(json, sign(json))
        assertEquals(120L, IAMPurchaseDao.getPurchaseByPurchaseToken("token-g")!!.quantity)
        // The stored wallet row still holds 30. The total of 150 that gems reads is 30 plus the
        // 120 from the purchase, which the test name places in pending entries.
        assertEquals(30L, IAMUserWalletDao.getActiveUserWallet()!!.getProductQuantity(IAMProductType.GEMS))
        assertEquals(150L, gems("guest"))

        val db = IAMSDKDatabase.getInstance().writableDatabase
        // Spending 50 of 150 succeeds and leaves 100.
        assertTrue(IAMHelperService.consumeProductQuantityFromWallet(IAMHelperService.getUserWallet("guest"), 50, IAMProductType.GEMS, db))
        assertEquals(100L, gems("guest"))
        // 101 exceeds the 100 held, so the call returns false and the balance is unchanged.
        assertFalse(IAMHelperService.consumeProductQuantityFromWallet(IAMHelperService.getUserWallet("guest"), 101, IAMProductType.GEMS, db))
        assertEquals(100L, gems("guest"))
    }

    @Test
    fun permanentUserWalletAndPurchasesSyncUpToFirestoreAndBackDownUnderTheLocks() {
        val uid = "user-sync"
        val context = RuntimeEnvironment.getApplication()
        val userData = FirebaseFirestore.getInstance().collection("iam_user_data").document(uid)
        fun remoteWallet() = userData.collection("wallet").get().result.documents.mapNotNull { it.toObject(IAMUserWallet::class.java) }
        fun remotePurchases() = userData.collection("purchases").get().result.documents.mapNotNull { it.toObject(IAMPurchase::class.java) }
        // Moves both down-sync timestamps back 121 000 ms, just past two minutes, so the next sync
        // sees the lock as expired.
        fun twoMinutesPass() = listOf("wallet_down_sync_time", "purchase_down_sync_time").forEach {
            IAMPrefDao.saveLongVal(context, it, IAMPrefDao.getLongValue(context, it) - 121_000)
        }

        start(uid)
        // Waits until the first down-syncs after start have recorded both timestamps, which arms
        // the lock.
        awaitUntil { listOf("wallet_down_sync_time", "purchase_down_sync_time").all { IAMPrefDao.getLongValue(context, it) > 0 } }
        settle()
        useTestKey()
        val json = purchaseJson("gems_100", "token-u")
        deliver(json, sign(json))

        // This sync falls inside the two minutes after the first down-sync, so nothing goes up.
        sdk().syncUserWalletAndPurchases(true)
        settle()
        assertTrue("locked: nothing goes up", remotePurchases().isEmpty() && remoteWallet().none { it.getProductQuantity(IAMProductType.GEMS) > 0 })

        twoMinutesPass()
        sdk().syncUserWalletAndPurchases(true)
        // Once the lock has passed, the wallet reaches Firestore as a single document with 120
        // gems, and no purchase still needs an up-sync.
        awaitUntil { remoteWallet().singleOrNull()?.getProductQuantity(IAMProductType.GEMS) == 120L && !IAMPurchaseDao.isPurchaseUpSyncRequired() }
        assertEquals(listOf(120L), remotePurchases().map { it.quantity })
        assertEquals(120L, gems(uid))
        // Marking forced up-sync flags the already-synced purchase again.
        IAMPurchaseDao.markForceUpSyncRequiredOnPurchase()
        assertTrue("forced up-sync marks the synced purchase", IAMPurchaseDao.isPurchaseUpSyncRequired())

        // Another device of the same user: more gems and a remove-ads purchase.
        val wallet = remoteWallet().single().apply { addProductQuantity(IAMProductType.GEMS, 380) }
        // The wallet is written back under its own walletId, so the next down-sync sees 120 + 380
        // = 500.
        userData.collection("wallet").document(wallet.walletId).set(wallet)
        userData.collection("purchases").document("token-d").set(IAMPurchase(
            "GPA.d", "remove_ads", "token-d", 0, 0, 0, IAMPurchaseState.ACKNOWLEDGED,
            1700000000000, System.currentTimeMillis() + 60_000, 17, 11
        ))
        twoMinutesPass()
        sdk().syncUserWalletAndPurchases(true)
        // After the lock passes again, the down-sync brings in both changes: remove-ads turns on
        // and the gem total becomes 500.
        awaitUntil { sdk().isRemoveAdsPurchased() && gems(uid) == 500L }
    }
}
