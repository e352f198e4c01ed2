/*
 * Acts as the facade of an in-app market SDK: it combines product rows from IAMProductDao,
 * purchase rows from IAMPurchaseDao and wallet rows from IAMUserWalletDao with the host app's
 * inventory items, which come from SelriVioIAMSDK's clientCallback, and it forwards remote sync
 * requests to IAMFirebaseRemoteDB. Wallet changes are not written into the wallet itself; they are
 * queued as pending entries, and getUserWallet adds those entries to the stored wallet each time
 * it is read. Many methods dereference SelriVioIAMSDK.getInstance() with !!, so the SDK must be
 * initialised before they are called. Default products are seeded from an encrypted JSON string,
 * guarded by a preference flag so the seeding happens once.
 */
package com.selrivio.inappmarket.data.service

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DefaultIAMProductData
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletPendingEntry
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import com.selrivio.inappmarket.data.remote.IAMFirebaseRemoteDB
import com.selrivio.inappmarket.utils.IAMDateUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.SecurityUtils
import com.google.gson.Gson
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Holds no state of its own; everything it reads or changes lives in the DAOs, the preferences and
 * the remote database.
 */
object IAMHelperService {

    internal fun addProductQuantityToWallet(
        quantity: Long,
        productType: IAMProductType,
        db: SQLiteDatabase
    ): Boolean {
        // A zero quantity is reported as success without writing an entry, so callers can pass a
        // no-op credit without a special case.
        if (quantity == 0L) {
            return true
        }
        val entryUid = UUID.randomUUID().toString()
        // The user id uses a safe call, so the entry is still created with a null user id if the
        // SDK instance is missing.
        val entry = IAMUserWalletPendingEntry(
            0,
            entryUid,
            SelriVioIAMSDK.getInstance()?.userId(),
            quantity,
            productType,
            true
        )
        // Only the pending entry is inserted; the credit shows up when getUserWallet folds pending
        // entries into the wallet.
        return IAMUserWalletDao.insertWalletPendingEntry(entry, db)
    }

    internal fun consumeProductQuantityFromWallet(
        userWallet: IAMUserWallet,
        quantity: Long,
        productType: IAMProductType,
        db: SQLiteDatabase
    ): Boolean {
        // The request is checked against the wallet's current balance for that type; with a
        // balance of 5, a quantity of 7 returns false and writes nothing, while a quantity of 5
        // queues an entry of -5.
        if (quantity > userWallet.getProductQuantity(productType)) {
            return false
        }
        val entryUid = UUID.randomUUID().toString()
        // The quantity is stored negated, so adding all pending entries to the wallet yields the
        // net change.
        val entry = IAMUserWalletPendingEntry(
            0,
            entryUid,
            SelriVioIAMSDK.getInstance()?.userId(),
            -quantity,
            productType,
            true
        )
        return IAMUserWalletDao.insertWalletPendingEntry(entry, db)
    }

    /**
     * The claim count is the tCount total of the stored purchases plus the tCount total of their
     * pending up-sync holdings; for purchases with tCount 3 and 1 and one pending holding with
     * tCount 2, the result is 6.
     */
    fun dailyRewardClaimCount(productIds: List<String>): Int {
        val purchaseList = IAMPurchaseDao.getPurchaseListByProductIds(productIds)
        val purchaseTokenList = purchaseList.map {
            it.purchaseToken
        }
        // Holdings are looked up by the tokens of the purchases found above, so a holding whose
        // purchase is not among them is not counted.
        val pendingHoldingList = IAMPurchaseDao.getUpSyncPendingPurchaseHoldingList(
            purchaseTokenList
        )
        val storedClaimCount = purchaseList.sumOf {
            it.tCount
        }
        val pendingClaimCount = pendingHoldingList.sumOf {
            it.tCount
        }
        return storedClaimCount + pendingClaimCount
    }

    fun downSyncIAMProductList(callback: IAMRequestCallback) {
        IAMFirebaseRemoteDB.downSyncProductList(callback)
    }

    fun getActiveRealMoneyIAMProductIds(): List<String> {
        return IAMProductDao.getActiveProductIdsByCurrency(IAMCurrency.REAL_MONEY)
    }

    fun getClientSupportedActiveOrPurchasedProducts(
        productType: IAMProductType
    ): List<IAMUserProduct> {
        // associateBy keeps the last inventory item for a repeated product id; the !! throws if
        // the SDK has not been initialised.
        val clientSupportedList = SelriVioIAMSDK.getInstance()!!.clientCallback
            .supportedInventoryItemList(productType)
            .associateBy {
                it.productId()
            }
        val clientSupportedProductIdList = clientSupportedList.keys.toList()

        // The map is used only to test whether a product has a purchase.
        val purchaseMap = IAMPurchaseDao.getPurchaseListByProductIds(clientSupportedProductIdList)
            .associateBy {
                it.productId
            }

        // Products are ordered by sortingOrder, with price breaking ties, before filtering.
        return IAMProductDao
            .getAllProducts(clientSupportedProductIdList)
            .sortedWith(
                compareBy<IAMProduct> {
                    it.sortingOrder
                }.thenBy {
                    it.price
                }
            )
            .mapNotNull { product ->
                val isPurchased = purchaseMap.containsKey(product.productId)
                // An inactive product is still listed when it has a purchase, so owned items stay
                // visible after deactivation.
                if (product.status != IAMProductStatus.ACTIVE && !isPurchased) {
                    return@mapNotNull null
                }
                val clientInventoryItem = clientSupportedList[product.productId]
                // Products the client has no inventory item for are dropped, and FREE products are
                // always flagged as purchased.
                if (clientInventoryItem != null) {
                    IAMUserProduct(
                        productId = product.productId,
                        productTitle = clientInventoryItem.productTitle(),
                        formattedPrice = product.formattedPrice,
                        price = product.price,
                        imageUrl = clientInventoryItem.productImage(),
                        currency = product.currency,
                        productType = product.productType,
                        isPurchased = isPurchased || product.currency == IAMCurrency.FREE
                    )
                } else null
            }
    }

    /**
     * The count is the size of the purchase list for the product ids the client supports across
     * the PIECE, BOARD and AVATARS types.
     */
    internal fun getClientSupportedInventoryProductPurchaseCount(): Int {
        val clientSupportedInventoryProductIds = mutableListOf<String>()
        clientSupportedInventoryProductIds.addAll(
            SelriVioIAMSDK.getInstance()!!
                .clientCallback
                .supportedInventoryItemList(IAMProductType.PIECE)
                .map(IAMInventoryItem::productId)
                .toList()
        )
        clientSupportedInventoryProductIds.addAll(
            SelriVioIAMSDK.getInstance()!!
                .clientCallback
                .supportedInventoryItemList(IAMProductType.BOARD)
                .map(IAMInventoryItem::productId)
                .toList()
        )
        clientSupportedInventoryProductIds.addAll(
            SelriVioIAMSDK.getInstance()!!
                .clientCallback
                .supportedInventoryItemList(IAMProductType.AVATARS)
                .map(IAMInventoryItem::productId)
                .toList()
        )
        return IAMPurchaseDao.getPurchaseListByProductIds(
            clientSupportedInventoryProductIds
        ).size
    }

    fun getClientSupportedProductPurchaseMap(
        productType: IAMProductType
    ): Map<String, IAMPurchase> {
        // When several purchases share a product id, associateBy keeps the last one the DAO
        // returns.
        return IAMPurchaseDao.getPurchaseListByProductIds(
            SelriVioIAMSDK.getInstance()!!
                .clientCallback
                .supportedInventoryItemList(productType)
                .map(IAMInventoryItem::productId)
                .toList()
        ).associateBy {
            it.productId
        }
    }

    /**
     * Returns null when the product is unknown, when the client has no inventory item for it, or
     * when it is inactive and has no one-time purchase.
     */
    fun getClientSupportedUserProductByProductId(productId: String): IAMUserProduct? {
        val product = IAMProductDao.getProductById(productId) ?: return null
        val inventoryItem = SelriVioIAMSDK.getInstance()!!
            .clientCallback
            .inventoryItem(productId, product.productType) ?: return null
        var userProduct: IAMUserProduct? = null
        val purchase = IAMPurchaseDao.getOneTimePurchaseByProductId(productId)
        val isPurchased = purchase != null
        if (product.status == IAMProductStatus.ACTIVE || isPurchased) {
            userProduct = IAMUserProduct(
                productId = product.productId,
                productTitle = inventoryItem.productTitle(),
                formattedPrice = product.formattedPrice,
                price = product.price,
                imageUrl = inventoryItem.productImage(),
                currency = product.currency,
                productType = product.productType,
                isPurchased = isPurchased || product.currency == IAMCurrency.FREE
            )
        }
        return userProduct
    }

    /**
     * Synchronized on the object so that two concurrent first calls cannot both create and insert
     * a new wallet.
     */
    @Synchronized
    fun getUserWallet(userId: String): IAMUserWallet {
        // userId is used only when creating a wallet; an existing active wallet is returned
        // whatever id is passed.
        var wallet = IAMUserWalletDao.getActiveUserWallet()
        if (wallet == null) {
            wallet = IAMUserWallet(
                UUID.randomUUID().toString(),
                userId,
                hashMapOf(),
                IAMUserWalletStatus.ACTIVE,
                true,
                0,
                SelriVioIAMSDK.getInstance()!!.clientCallback.savedServerTime(),
                0L,
                IAMPurchase.SDK_VERSION,
                SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
            )
            IAMUserWalletDao.insertOrUpdateWallet(wallet)
        }
        // Every pending entry is added to the returned wallet on each call; a stored balance of 10
        // with pending entries of +5 and -3 yields 12.
        val walletPendingEntryList = IAMUserWalletDao.getUpSyncPendingWalletPendingEntries()
        if (walletPendingEntryList.isNotEmpty()) {
            walletPendingEntryList.forEach {
                wallet.addProductQuantity(it.productType, it.quantity)
            }
        }
        return wallet
    }

    fun getValidatedActiveProducts(productType: IAMProductType): List<IAMProduct> {
        return IAMProductDao.getValidatedActiveProducts(productType)
    }

    /**
     * Returns the first validated HINT product, or null when there is none.
     */
    fun hintProduct(): IAMProduct? {
        return IAMProductDao
            .getValidatedProductsByProductType(IAMProductType.HINT).firstOrNull()
    }

    /**
     * Runs only while the preference flag is unset; an empty encryptedJson skips decoding but
     * still sets the flag, so nothing is seeded later.
     */
    fun insertDefaultIamProductList(context: Context, encryptedJson: String, retry: Int = 0) {
        if (IAMPrefDao.getBooleanValue(context, "is_default_iam_products_inserted_v2")) {
            return
        }
        try {
            if (encryptedJson.isNotEmpty()) {
                val json = SecurityUtils.decrypt(encryptedJson)
                val defaultProductList = Gson().fromJson(
                    json,
                    DefaultIAMProductData::class.java
                )
                IAMProductDao.insertAll(defaultProductList.buildIamProductList())
            }
            // The flag is set only after the insert succeeds, so a failed attempt falls through to
            // the retry logic below.
            IAMPrefDao.saveBooleanValue(context, "is_default_iam_products_inserted_v2", true)
            return
        } catch (e: IllegalBlockSizeException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: IllegalArgumentException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: BadPaddingException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: InvalidKeyException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: NoSuchAlgorithmException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: NoSuchPaddingException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: OutOfMemoryError) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, Exception(e.message))
        }
        // Attempts run with retry 0, 1, 2 and 3, four in total, each using the same input; after
        // the fourth failure the flag is set anyway, so seeding is never tried again.
        if (retry <= 2) {
            insertDefaultIamProductList(context, encryptedJson, retry + 1)
        } else {
            IAMPrefDao.saveBooleanValue(context, "is_default_iam_products_inserted_v2", true)
        }
    }

    fun isDailyRewardClaimed(): Boolean {
        val lastClaimDate = IAMPrefDao.getLongValue(
            SelriVioIAMSDK.getInstance()!!.appContext,
            IAMPrefDao.PREF_DAILY_REWARD_CLAIM_DATE
        )
        val currentDate = IAMDateUtils.currentDate()
        // Counts as claimed when zero or fewer days separate the stored claim date and now; a
        // claim stored yesterday gives 1 and returns false.
        return IAMDateUtils.daysBetween(lastClaimDate, currentDate.timeInMillis) <= 0
    }

    fun isRemoveAdsPurchased(): Boolean {
        // A purchase still being acknowledged counts as owned, so ads are removed before
        // acknowledgement finishes.
        return IAMPurchaseDao.getActivePurchaseByOrderId(
            "remove_ads",
            listOf(
                IAMPurchaseState.ACKNOWLEDGED.id(),
                IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS.id()
            )
        ) != null
    }

    internal fun logUserDataOnServer(userId: String) {
        IAMFirebaseRemoteDB.logUserDataOnServer(userId)
    }

    fun removeAdsProduct(): IAMProduct? {
        return IAMProductDao
            .getValidatedProductsByProductType(IAMProductType.REMOVE_ADS_PRODUCT).firstOrNull()
    }

    /**
     * Looks up GEMS products priced in REWARDS currency for the given reward type, and returns the
     * first one or null.
     */
    fun rewardProduct(rewardType: IAMRewardType): IAMProduct? {
        return IAMProductDao
            .getValidatedRewardProductByProductTypeAndCurrency(
                IAMProductType.GEMS,
                IAMCurrency.REWARDS,
                rewardType
            ).firstOrNull()
    }

    internal fun syncIAMPurchaseList(userId: String, performAnyWay: Boolean) {
        // When performAnyWay is true, the short-circuit skips the DAO check and syncs
        // unconditionally.
        if (performAnyWay || IAMPurchaseDao.isPurchaseUpSyncRequired()) {
            IAMFirebaseRemoteDB.syncUserPurchaseList(userId)
        }
    }

    fun syncUserWallet(userId: String, performAnyWay: Boolean) {
        // Same gating as the purchase sync: forced, or only when the DAO reports wallet data
        // waiting to go up.
        if (performAnyWay || IAMUserWalletDao.isUserWalletUpSyncRequired()) {
            IAMFirebaseRemoteDB.syncUserWallet(userId)
        }
    }

    /**
     * Returns the first validated UNDO product, or null.
     */
    fun undoProduct(): IAMProduct? {
        return IAMProductDao
            .getValidatedProductsByProductType(IAMProductType.UNDO).firstOrNull()
    }

    fun watchAdProduct(): IAMProduct? {
        // The watch-ad product is the first GEMS product priced in WATCH_AD currency, or null when
        // there is none.
        return IAMProductDao
            .getValidatedProductsByProductTypeAndCurrency(
                IAMProductType.GEMS,
                IAMCurrency.WATCH_AD
            ).firstOrNull()
    }

}
