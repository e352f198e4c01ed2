/*
 * Keeps the local purchase, wallet and product tables in step with Firestore documents under a
 * per-user path, and writes a few counters to the Realtime Database. Down-sync reads server
 * documents and merges them with local rows inside a synchronized step. It then starts the
 * matching up-sync, which stamps pending local changes with a server time from the client callback
 * and writes them back. Both directions share timestamps and one-time flags stored in preferences:
 * a down-sync saved within the last two minutes blocks another, and the correction flags limit the
 * post-login id offsetting to a single pass. Results from Firestore reads and server-time
 * callbacks are processed in coroutines launched on the SDK's external scope.
 */
package com.selrivio.inappmarket.data.remote

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMOneTransactionRecurringPurchaseHolding
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletPendingEntry
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMDateUtils
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.launch

object IAMFirebaseRemoteDB {

    /**
     * Root Firestore collection; each user's purchases and wallets are subcollections of the
     * document named by the user id.
     */
    private const val TABLE_IAM_USER_DATA = "iam_user_data"
    private const val TABLE_IAM_USER_PURCHASES = "purchases"
    private const val TABLE_IAM_USER_WALLET = "wallet"
    /**
     * Top-level product catalog collection, shared by all users rather than stored per user.
     */
    private const val TABLE_IAM_PRODUCTS = "iam_products"

    /**
     * Fetches only server purchase documents modified after the given time. The default is
     * evaluated at each call from the local purchase table, so repeated syncs continue from the
     * newest merged row.
     */
    internal fun syncUserPurchaseList(userId: String, lastSyncModificationTime: Long = IAMPurchaseDao.lastModificationTimeForDownSync()) {
        // Skips the sync if a purchase down-sync finished less than two minutes ago.
        if (!isLastSyncLockingTimeExpired(IAMPrefDao.getLongValue(SelriVioIAMSDK.getInstance()!!.appContext, IAMPrefDao.PREF_PURCHASE_DOWN_SYNC_TIME))) {
            return
        }

        FirebaseFirestore.getInstance()
            .collection(TABLE_IAM_USER_DATA)
            .document(userId)
            .collection(TABLE_IAM_USER_PURCHASES)
            .orderBy("lastModificationTime", Query.Direction.ASCENDING)
            .startAfter(lastSyncModificationTime)
            .get(Source.SERVER)
            .addOnCompleteListener {
                // A failed read is not retried here; the next call to this method tries again.
                if (it.isSuccessful) {
                    SelriVioIAMSDK.getInstance()!!.externalScope.launch {
                        processUserPurchaseDownSync(userId, it.result)
                    }
                }
            }
    }

    /**
     * Holds the object lock and rechecks the two-minute window inside it. If two results are
     * queued, the second sees the sync time the first saved at the end and does nothing.
     */
    @Synchronized
    private fun processUserPurchaseDownSync(
        userId: String, querySnapshot: QuerySnapshot
    ) {
        if (isLastSyncLockingTimeExpired(
                IAMPrefDao.getLongValue(
                    SelriVioIAMSDK.getInstance()!!.appContext, IAMPrefDao.PREF_PURCHASE_DOWN_SYNC_TIME
                )
            )
        ) {
            // An empty snapshot skips merging but still runs the up-sync, the refresh and the
            // timestamp save below.
            if (!querySnapshot.isEmpty) {
                val purchaseList = mutableListOf<IAMPurchase>()
                // Documents that fail to map to IAMPurchase are dropped without notice.
                querySnapshot.documents.forEach { documentSnapshot ->
                    documentSnapshot.toObject(IAMPurchase::class.java)?.let { iamPurchase ->
                        purchaseList.add(iamPurchase)
                    }
                }

                // Loads local rows for all fetched tokens in one query and indexes them by token;
                // a token with no local row gives null in the lookup below.
                val purchaseMap =
                    IAMPurchaseDao.getPurchaseListByPurchaseToken(purchaseList.map { it.purchaseToken })
                        .associateBy {
                            it.purchaseToken
                        }
                val purchaseListForSave = mutableListOf<IAMPurchase>()
                val isPlHoldingCorrectionDone = IAMPrefDao.getBooleanValue(
                    SelriVioIAMSDK.getInstance()!!.appContext, IAMPrefDao.PREF_POST_LOGIN_RECURRING_PURCHASE_HOLDING_ID_CORRECTION_DONE
                )
                // A local row with pending up-sync keeps its own fields but takes the server's
                // quantity and tCount, so the pending holdings added during up-sync land on the
                // server totals. Otherwise the server copy replaces the local row.
                purchaseList.forEach { purchase ->
                    purchaseMap[purchase.purchaseToken]?.let { localPurchase ->
                        if (localPurchase.upSyncPending) {
                            localPurchase.quantity = purchase.quantity
                            localPurchase.tCount = purchase.tCount
                            localPurchase.upSyncPending = true
                            // An ADMIN_CANCELLED state from the server overrides the local state
                            // even while local changes are pending.
                            if (purchase.purchaseState == IAMPurchaseState.ADMIN_CANCELLED) {
                                localPurchase.purchaseState = purchase.purchaseState
                            }
                            purchaseListForSave.add(localPurchase)
                        } else {
                            purchaseListForSave.add(purchase)
                        }
                    } ?: run {
                        purchaseListForSave.add(purchase)
                    }
                    // A positive lastAppliedHoldingId means the server copy carries holdings up to
                    // that id for this token; the DAO call gets that id, the token and the user.
                    if (purchase.lastAppliedHoldingId > 0) {
                        IAMPurchaseDao.markUpSyncDoneOnOlderPurchaseHoldings(
                            purchase.lastAppliedHoldingId, purchase.purchaseToken, userId
                        )
                        // The flag is read once before the loop, so during the first pass every
                        // purchase with an applied id gets its own correction holding.
                        if (!isPlHoldingCorrectionDone) {
                            val localMaxHoldingId =
                                IAMPurchaseDao.maxHoldingId(purchase.purchaseToken)
                            // Example: server applied id 7 and local max id 3 give 10, which
                            // exceeds both, so holdings created locally afterwards are numbered
                            // past anything the server has applied.
                            val newHoldingId =
                                purchase.lastAppliedHoldingId + localMaxHoldingId // offset past the server's applied holding id
                            val oneTransactionRecurringPurchaseHoldingUid = UUID
                                .randomUUID()
                                .toString()
                            IAMPurchaseDao.insertOneTransactionRecurringPurchaseHolding(
                                IAMOneTransactionRecurringPurchaseHolding(
                                    newHoldingId,
                                    oneTransactionRecurringPurchaseHoldingUid,
                                    null,
                                    purchase.purchaseToken,
                                    0L,
                                    0,
                                    true
                                ),
                                null
                            )
                        }
                    }
                }

                // Saved whenever the snapshot had documents, even if none carried an applied id,
                // so the correction can run only in the first non-empty sync.
                IAMPrefDao.saveBooleanValue(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    IAMPrefDao.PREF_POST_LOGIN_RECURRING_PURCHASE_HOLDING_ID_CORRECTION_DONE,
                    true
                )
                // Saves all merged rows after the loop; the correction holdings above were
                // inserted one at a time before this.
                IAMPurchaseDao.insertAllPurchases(purchaseListForSave)
            }

            // Local pending changes are pushed only after the merge, so they build on the server's
            // latest totals.
            upSyncUserPurchaseList(userId)
            SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.TRANSACTION_SYNC)

            // The time is saved last, so a merge that throws before this line leaves the window
            // open for an immediate retry.
            IAMPrefDao.saveLongVal(
                SelriVioIAMSDK.getInstance()!!.appContext,
                IAMPrefDao.PREF_PURCHASE_DOWN_SYNC_TIME,
                IAMDateUtils.currentTimeInMillis()
            )
        }
    }

    /**
     * Reads every wallet document for the user. On a failed read it calls itself with one less
     * retry, so the default of 2 allows up to three reads, and each one rechecks the two-minute
     * window.
     */
    fun syncUserWallet(userId: String, maxRetryCount: Int = 2) {
        if (!isLastSyncLockingTimeExpired(
                IAMPrefDao.getLongValue(
                    SelriVioIAMSDK.getInstance()!!.appContext, IAMPrefDao.PREF_WALLET_DOWN_SYNC_TIME
                )
            )
        ) {
            return
        }

        FirebaseFirestore.getInstance().collection(TABLE_IAM_USER_DATA).document(userId)
            .collection(TABLE_IAM_USER_WALLET).get(Source.SERVER)
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    SelriVioIAMSDK.getInstance()!!.externalScope.launch {
                        processUserWalletDownSync(userId, it.result)
                    }
                } else {
                    if (maxRetryCount > 0) {
                        syncUserWallet(userId, maxRetryCount - 1)
                    }
                }
            }
    }

    /**
     * Picks one active remote wallet, reconciles it with the local active wallet, saves the result
     * and then up-syncs. It shares the object lock and the window recheck with the purchase merge.
     */
    @Synchronized
    private fun processUserWalletDownSync(
        userId: String, querySnapshot: QuerySnapshot?
    ) {
        if (isLastSyncLockingTimeExpired(
                IAMPrefDao.getLongValue(
                    SelriVioIAMSDK.getInstance()!!.appContext, IAMPrefDao.PREF_WALLET_DOWN_SYNC_TIME
                )
            )
        ) {
            var userWallet: IAMUserWallet? = null
            val walletsToSave = mutableListOf<IAMUserWallet>()

            // Inactive remote wallets are stored as they are. Among the rest, the one with the
            // most GEMS wins and a tie keeps the first seen. Example: active wallets with 40 and
            // 120 GEMS pick the 120 one. Losing active wallets are not added to the save list.
            querySnapshot?.documents?.forEach {
                it.toObject(IAMUserWallet::class.java)?.let { wallet ->
                    when {
                        wallet.walletStatus == IAMUserWalletStatus.IN_ACTIVE -> {
                            walletsToSave.add(wallet)
                        }

                        userWallet == null -> {
                            userWallet = wallet
                        }

                        userWallet!!.getProductQuantity(IAMProductType.GEMS) <
                                wallet.getProductQuantity(IAMProductType.GEMS) -> {
                            userWallet = wallet
                        }
                    }
                }
            }

            // Read after selection so the remote winner can be compared with the wallet the device
            // currently uses.
            val currentUserWallet = IAMUserWalletDao.getActiveUserWallet()

            if (userWallet != null) {
                if (currentUserWallet != null) {
                    // With different ids, the local wallet is retired as inactive and the remote
                    // wallet is saved with upSyncPending set, so the following up-sync writes it
                    // back with pending entries applied.
                    if (currentUserWallet.walletId != userWallet!!.walletId) {
                        userWallet!!.upSyncPending = true
                        currentUserWallet.upSyncPending = false
                        currentUserWallet.walletStatus = IAMUserWalletStatus.IN_ACTIVE
                        walletsToSave.add(currentUserWallet)
                        walletsToSave.add(userWallet!!)
                    } else {
                        // For the same wallet, the remote copy replaces the local one and keeps
                        // the local pending flag. If the prefer-local preference is set, nothing
                        // is saved and the local wallet is left for the up-sync to send.
                        if (!IAMPrefDao.getBooleanValue(
                                SelriVioIAMSDK.getInstance()!!.appContext,
                                IAMPrefDao.PREF_PREFER_LOCAL_WALLET_OVER_REMOTE_WALLET
                            )
                        ) {
                            userWallet!!.upSyncPending = currentUserWallet.upSyncPending
                            walletsToSave.add(userWallet!!)
                        }
                    }
                } else {
                    // With no local active wallet, the remote one is taken as it is.
                    walletsToSave.add(userWallet!!)
                }

                // Uses the same offset scheme as purchase holdings, but for wallet pending
                // entries; here the flag is saved only after the correction entry is written.
                if (userWallet!!.lastAppliedEntryId > 0) {
                    IAMUserWalletDao.markUpSyncDoneOnOlderWalletPendingEntries(
                        userWallet!!.lastAppliedEntryId, userId
                    )

                    if (!IAMPrefDao.getBooleanValue(
                            SelriVioIAMSDK.getInstance()!!.appContext,
                            IAMPrefDao.PREF_POST_LOGIN_WALLET_ENTRY_ID_CORRECTION_DONE
                        )
                    ) {
                        val localMaxEntryId =
                            IAMUserWalletDao.maxEntryId()
                        // Example: applied entry id 12 with local max 5 gives 17.
                        val newEntryId =
                            userWallet!!.lastAppliedEntryId + localMaxEntryId // offset past the server's applied entry id
                        IAMUserWalletDao.insertWalletPendingEntry(
                            IAMUserWalletPendingEntry(
                                newEntryId,
                                UUID.randomUUID().toString(),
                                null,
                                0L,
                                IAMProductType.GEMS,
                                true
                            ),
                            null
                        )

                        IAMPrefDao.saveBooleanValue(
                            SelriVioIAMSDK.getInstance()!!.appContext,
                            IAMPrefDao.PREF_POST_LOGIN_WALLET_ENTRY_ID_CORRECTION_DONE, true
                        )
                    }
                }
            } else if (currentUserWallet != null) {
                // With no remote active wallet, the local one is adopted for this user and marked
                // pending, so the up-sync creates it on the server.
                currentUserWallet.userId = userId
                currentUserWallet.upSyncPending = true
                walletsToSave.add(currentUserWallet)
            }

            // Runs even when the list is empty, so the up-sync, refresh and timestamp below always
            // follow a merge.
            IAMUserWalletDao.insertAll(walletsToSave)
            upSyncUserWallet(userId)
            SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.WALLET_SYNC)
            IAMPrefDao.saveLongVal(
                SelriVioIAMSDK.getInstance()!!.appContext,
                IAMPrefDao.PREF_WALLET_DOWN_SYNC_TIME,
                IAMDateUtils.currentTimeInMillis()
            )
        }
    }

    /**
     * Uploads every purchase with pending changes, folding in its pending holdings. A failed
     * server-time fetch is retried up to maxRetryCount more times; a failed Firestore write is not
     * retried here.
     */
    private fun upSyncUserPurchaseList(userId: String, maxRetryCount: Int = 2) {
        // With nothing pending, the first full purchase sync counts as done.
        if (!IAMPurchaseDao.isPurchaseUpSyncRequired()) {
            IAMPrefDao.saveBooleanValue(
                SelriVioIAMSDK.getInstance()!!.appContext,
                IAMPrefDao.PREF_IS_ONE_TIME_PURCHASE_SYNC_DONE,
                true
            )
            return
        }

        // Checked before asking for server time, so no remote call is made when there is nothing
        // to send.
        var pendingPurchaseTokens =
            IAMPurchaseDao.getUpSyncPendingPurchaseTokenList()
        if (pendingPurchaseTokens.isEmpty()) {
            return
        }

        SelriVioIAMSDK.getInstance()!!.clientCallback.fetchServerTime(object : IAMServerTimeCallback {
            override fun onSuccess(time: Long) {
                SelriVioIAMSDK.getInstance()!!.externalScope.launch {
                    // Read again inside the coroutine because the server time arrives
                    // asynchronously and the pending set may have changed meanwhile.
                    pendingPurchaseTokens = IAMPurchaseDao.getUpSyncPendingPurchaseTokenList()
                    if (pendingPurchaseTokens.isNotEmpty()) {
                        // Each purchase gets the server time plus 10 ms per earlier purchase.
                        // Example: three tokens at time T are stamped T, T+10 and T+20, so the
                        // down-sync cursor can tell them apart.
                        var updateModificationTime: Long = time
                        pendingPurchaseTokens.forEach { purchaseToken ->
                            IAMPurchaseDao.getPurchaseByPurchaseToken(purchaseToken)
                                ?.let { purchase ->
                                    val pendingHoldings =
                                        IAMPurchaseDao.getUpSyncPendingPurchaseHoldingList(
                                            purchaseToken
                                        )

                                    purchase.lastModificationTime = updateModificationTime
                                    if (pendingHoldings.isNotEmpty()) {
                                        // Starts from the stored applied id, so the value only
                                        // grows. Example: quantity 2 and applied id 3, with
                                        // holdings (+1, id 4) and (+3, id 6), give quantity 6 and
                                        // applied id 6.
                                        var maxHoldingId = purchase.lastAppliedHoldingId
                                        pendingHoldings.forEach { holding ->
                                            purchase.quantity += holding.quantity
                                            purchase.tCount += holding.tCount
                                            if (holding.holdingId > maxHoldingId) {
                                                maxHoldingId = holding.holdingId
                                            }
                                        }

                                        if (maxHoldingId > 0) {
                                            purchase.lastAppliedHoldingId = maxHoldingId
                                        }
                                    }

                                    updateModificationTime += 10 // each purchase gets a distinct modification time
                                    // The document id is the purchase token, and set replaces the
                                    // whole document with the merged purchase.
                                    FirebaseFirestore.getInstance()
                                        .collection(TABLE_IAM_USER_DATA)
                                        .document(userId)
                                        .collection(TABLE_IAM_USER_PURCHASES)
                                        .document(purchase.purchaseToken)
                                        .set(purchase)
                                        .addOnCompleteListener { task ->
                                            if (task.isSuccessful) {
                                                // The local row may change while the write is in
                                                // flight. If its state differs, that state is kept
                                                // and the purchase stays pending, so the next
                                                // up-sync sends it.
                                                IAMPurchaseDao.getPurchaseByPurchaseToken(
                                                    purchase.purchaseToken
                                                )!!.also {
                                                    purchase.upSyncPending = false
                                                    if (it.purchaseState != purchase.purchaseState) {
                                                        purchase.purchaseState =
                                                            it.purchaseState
                                                        purchase.upSyncPending = true
                                                    }
                                                }

                                                // Marking the holdings done and saving the purchase
                                                // commit together. If either returns false,
                                                // setTransactionSuccessful is skipped and
                                                // endTransaction rolls both back, leaving the
                                                // holdings pending.
                                                val db = IAMSDKDatabase.getInstance().writableDatabase!!
                                                db.beginTransaction()
                                                try {
                                                    val isPurchaseHoldingSyncDone =
                                                        IAMPurchaseDao.markUpSyncDoneOnPurchaseHoldings(
                                                            pendingHoldings.map { it.holdingUid },
                                                            db
                                                        )
                                                    if (isPurchaseHoldingSyncDone &&
                                                        IAMPurchaseDao
                                                            .insertPurchase(
                                                                purchase,
                                                                db
                                                            )
                                                    ) {
                                                        db.setTransactionSuccessful()
                                                    }
                                                } finally {
                                                    db.endTransaction()
                                                }

                                                IAMPrefDao.saveBooleanValue(
                                                    SelriVioIAMSDK.getInstance()!!.appContext,
                                                    IAMPrefDao.PREF_IS_ONE_TIME_PURCHASE_SYNC_DONE,
                                                    true
                                                )
                                            }
                                        }
                                }
                        }
                    }
                }
            }

            override fun onFail() {
                if (maxRetryCount > 0) {
                    upSyncUserPurchaseList(userId, maxRetryCount - 1)
                }
            }
        })
    }

    /**
     * Uploads the active wallet with all pending entries applied. Unlike purchases, a failed
     * Firestore write also retries. Each retry re-reads the wallet from the database, so
     * quantities added only in memory are not counted twice.
     */
    private fun upSyncUserWallet(userId: String, maxRetryCount: Int = 2) {
        // With nothing pending, the first full wallet sync counts as done.
        if (!IAMUserWalletDao.isUserWalletUpSyncRequired()) {
            IAMPrefDao.saveBooleanValue(
                SelriVioIAMSDK.getInstance()!!.appContext,
                IAMPrefDao.PREF_IS_ONE_TIME_WALLET_SYNC_DONE,
                true
            )
            return
        }

        SelriVioIAMSDK.getInstance()!!.clientCallback.fetchServerTime(object : IAMServerTimeCallback {
            override fun onSuccess(time: Long) {
                SelriVioIAMSDK.getInstance()!!.externalScope.launch {
                    // With no active local wallet, nothing is uploaded and no retry happens.
                    IAMUserWalletDao.getActiveUserWallet()?.also { wallet ->
                        val pendingEntries =
                            IAMUserWalletDao.getUpSyncPendingWalletPendingEntries()
                        var maxEntryId = wallet.lastAppliedEntryId
                        // Each entry's quantity goes to addProductQuantity for its product type.
                        // Example: applied id 4 with entries of ids 5 and 7 raises the applied id
                        // to 7.
                        pendingEntries.forEach { entry ->
                            wallet.addProductQuantity(entry.productType, entry.quantity)

                            if (entry.entryId > maxEntryId) {
                                maxEntryId = entry.entryId
                            }
                        }

                        if (maxEntryId > wallet.lastAppliedEntryId) {
                            wallet.lastAppliedEntryId = maxEntryId
                        }
                        // Stamped with the server time rather than the device clock.
                        wallet.lastModificationTime = time

                        val task = FirebaseFirestore.getInstance()
                            .collection(TABLE_IAM_USER_DATA).document(userId)
                            .collection(TABLE_IAM_USER_WALLET).document(wallet.walletId)
                            .set(wallet)

                        task.addOnCompleteListener {
                            if (it.isSuccessful) {
                                val db = IAMSDKDatabase.getInstance().writableDatabase!!
                                db.beginTransaction()
                                var isTransactionSuccess = false
                                // Cleared before the save, so the stored wallet shows as synced
                                // only if the transaction commits. The wallet save and the marking
                                // of entries both have to succeed.
                                wallet.upSyncPending = false
                                try {
                                    if (IAMUserWalletDao.insertOrUpdateWallet(wallet, db)) {
                                        isTransactionSuccess =
                                            IAMUserWalletDao.markUpSyncDoneOnWalletPendingEntries(
                                                pendingEntries.map { it.entryUid }, db
                                            )
                                    }
                                    if (isTransactionSuccess) {
                                        db.setTransactionSuccessful()
                                    }
                                } finally {
                                    db.endTransaction()
                                }

                                // Only a committed save clears the prefer-local preference, so
                                // later down-syncs of the same wallet id again let the server copy
                                // win.
                                if (isTransactionSuccess) {
                                    IAMPrefDao.saveBooleanValue(
                                        SelriVioIAMSDK.getInstance()!!.appContext,
                                        IAMPrefDao.PREF_PREFER_LOCAL_WALLET_OVER_REMOTE_WALLET,
                                        false
                                    )
                                    IAMPrefDao.saveBooleanValue(
                                        SelriVioIAMSDK.getInstance()!!.appContext,
                                        IAMPrefDao.PREF_IS_ONE_TIME_WALLET_SYNC_DONE,
                                        true
                                    )
                                }
                            } else {
                                if (maxRetryCount > 0) {
                                    upSyncUserWallet(userId, maxRetryCount - 1)
                                }
                            }
                        }
                        // Runs as soon as the write is started, before its outcome is known, using
                        // the in-memory totals.
                        IAMGoogleAnalytics.setProductQuantityProperties(wallet)
                    }
                }
            }

            override fun onFail() {
                if (maxRetryCount > 0) {
                    upSyncUserWallet(userId, maxRetryCount - 1)
                }
            }
        })
    }

    /**
     * Reports more than one active local wallet. A known user gets a report under their path;
     * without a user, a single report goes under a time-based key remembered in preferences. Once
     * the count drops to one or none and a user is known, both reports are removed.
     */
    internal fun checkAndHitMultipleWalletAlarm(userId: String?) {
        val walletCount = IAMUserWalletDao.getActiveUserWalletCount()
        if (walletCount > 1) {
            if (userId != null) {
                // Rewritten on each call while duplicates remain, so the stored count stays
                // current.
                FirebaseDatabase.getInstance().getReference("v2_duplicate_wallet/$userId")
                    .setValue(walletCount)
            } else {
                if (!IAMPrefDao.getBooleanValue(
                        SelriVioIAMSDK.getInstance()!!.appContext,
                        IAMPrefDao.PREF_DUPLICATE_WALLET_ALARM_TRIGGERED
                    )
                ) {
                    // The key is saved so a later call with a known user can delete this anonymous
                    // report.
                    val dummyKey =
                        "Null_" + Calendar.getInstance().timeInMillis
                    IAMPrefDao.saveStringVal(
                        SelriVioIAMSDK.getInstance()!!.appContext,
                        IAMPrefDao.PREF_DUPLICATE_WALLET_ALARM_TRIGGERED_DUMMY_KEY,
                        dummyKey
                    )
                    FirebaseDatabase.getInstance().getReference("v2_duplicate_wallet_logs/$dummyKey")
                        .setValue(walletCount)
                }
            }
            // Set in both branches, which lets the removal branch below run on a later call.
            IAMPrefDao.saveBooleanValue(
                SelriVioIAMSDK.getInstance()!!.appContext,
                IAMPrefDao.PREF_DUPLICATE_WALLET_ALARM_TRIGGERED, true
            )
        } else if (userId != null) {
            // Clears only if a report may have been written earlier.
            if (IAMPrefDao.getBooleanValue(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    IAMPrefDao.PREF_DUPLICATE_WALLET_ALARM_TRIGGERED
                )
            ) {
                FirebaseDatabase.getInstance().getReference("v2_duplicate_wallet/$userId")
                    .setValue(null)
                val dummyKey = IAMPrefDao.getStringVal(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    IAMPrefDao.PREF_DUPLICATE_WALLET_ALARM_TRIGGERED_DUMMY_KEY
                )
                if (!dummyKey.isNullOrEmpty()) {
                    FirebaseDatabase.getInstance().getReference("v2_duplicate_wallet_logs/$dummyKey")
                        .setValue(null)
                }
            }
        }
    }

    /**
     * Pulls catalog products changed since the newest local one, at most once every 12 hours, and
     * reports the outcome through the callback.
     */
    fun downSyncProductList(iamRequestCallback: IAMRequestCallback) {
        // Default products must already be in the local table; otherwise the call fails without a
        // network request.
        if (!IAMPrefDao.getBooleanValue(
                SelriVioIAMSDK.getInstance()!!.appContext,
                "is_default_iam_products_inserted_v2"
            )
        ) {
            iamRequestCallback.onFailure()
            return
        }

        // Example: a sync saved 5 hours ago is newer than now minus 12 hours, so the call succeeds
        // at once without querying.
        if (IAMPrefDao.getLongValue(
                SelriVioIAMSDK.getInstance()!!.appContext, IAMPrefDao.PREF_IAM_PRODUCT_LAST_DOWN_SYNC_TIME
            )
            > Calendar.getInstance().timeInMillis - TimeUnit.HOURS.toMillis(12)
        ) {
            iamRequestCallback.onSuccess()
            return
        }

        val lastSyncModificationTime = IAMProductDao.lastModificationTime()
        FirebaseFirestore.getInstance()
            .collection(TABLE_IAM_PRODUCTS)
            .orderBy("lastModificationTime", Query.Direction.ASCENDING)
            .startAfter(lastSyncModificationTime)
            .get()
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    SelriVioIAMSDK.getInstance()!!.externalScope.launch {
                        val querySnapshot: QuerySnapshot = it.result

                        if (!querySnapshot.isEmpty) {
                            val productList = mutableListOf<IAMProduct>()
                            querySnapshot.documents.forEach { documentSnapshot ->
                                documentSnapshot.toObject(IAMProduct::class.java)?.let { product ->
                                    if (product.productType != IAMProductType.UNKNOWN_PRODUCT) {
                                        product.validated =
                                            product.currency != IAMCurrency.REAL_MONEY //only real money product needs upfront validation
                                        productList.add(product)
                                    }
                                }
                            }
                            IAMProductDao.insertAll(productList)
                        }
                        // Saved even for an empty result, which starts a new 12-hour window. It is
                        // not saved on failure, so the next call queries again.
                        IAMPrefDao.saveLongVal(
                            SelriVioIAMSDK.getInstance()!!.appContext,
                            IAMPrefDao.PREF_IAM_PRODUCT_LAST_DOWN_SYNC_TIME,
                            Calendar.getInstance().timeInMillis
                        )
                        iamRequestCallback.onSuccess()
                    }
                } else {
                    iamRequestCallback.onFailure()
                }
            }
    }

    /**
     * Writes one string per user under the cleanup path, replacing any earlier value, so only the
     * latest result is kept.
     */
    internal fun logCleanupResult(
        userId: String,
        previousGemsQuantity: Long,
        updatedGemsQuantity: Long
    ) {
        FirebaseDatabase.getInstance()
            .getReference("v3_iam_cleanup/$userId")
            .setValue("prevGems: $previousGemsQuantity, updatedGems: $updatedGemsQuantity")
    }

    /**
     * Same write as logCleanupResult, but under a separate path for negative-wallet cleanups.
     */
    internal fun logNegativeWalletCleanupResult(
        userId: String,
        previousGemsQuantity: Long,
        updatedGemsQuantity: Long
    ) {
        FirebaseDatabase.getInstance()
            .getReference("v3_iam_neg_cleanup/$userId")
            .setValue("prevGems: $previousGemsQuantity, updatedGems: $updatedGemsQuantity")
    }

    /**
     * Writes three kinds of counters to the Realtime Database. Each is written only when it
     * differs from the value remembered in preferences, so repeated calls with no changes send
     * nothing.
     */
    internal fun logUserDataOnServer(userId: String) {
        // Counts local purchases of validated real-money GEMS products.
        val gemsProducts = IAMProductDao.getValidatedProductsByProductTypeAndCurrency(
            IAMProductType.GEMS,
            IAMCurrency.REAL_MONEY
        )
        val gemsProductCount = IAMPurchaseDao.getPurchaseListByProductIds(
            gemsProducts.map { it.productId }
        ).size

        // A zero count is never logged, and the stored count is left unchanged.
        if (gemsProductCount > 0) {
            if (IAMPrefDao.getIntValue(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    IAMPrefDao.PREF_LOGGING_GEMS_PRODUCT_PURCHASE_COUNT
                ) != gemsProductCount
            ) {
                FirebaseDatabase.getInstance()
                    .getReference("gems_purchase_logging/$userId")
                    .setValue(gemsProductCount)

                IAMPrefDao.saveIntVal(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    IAMPrefDao.PREF_LOGGING_GEMS_PRODUCT_PURCHASE_COUNT,
                    gemsProductCount
                )
            }
        }

        val inventoryProductCount =
            IAMHelperService.getClientSupportedInventoryProductPurchaseCount()
        // Inventory counts of one or less are not logged.
        if (inventoryProductCount > 1) {
            if (IAMPrefDao.getIntValue(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    IAMPrefDao.PREF_LOGGING_INVENTORY_PRODUCT_PURCHASE_COUNT
                ) != inventoryProductCount
            ) {
                FirebaseDatabase.getInstance()
                    .getReference("inventory_purchase_logging/$userId")
                    .setValue(inventoryProductCount)
                IAMPrefDao.saveIntVal(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    IAMPrefDao.PREF_LOGGING_INVENTORY_PRODUCT_PURCHASE_COUNT,
                    inventoryProductCount
                )
            }
        }

        val userWallet = IAMHelperService.getUserWallet(userId)
        val walletGemsCount = userWallet.getProductQuantity(IAMProductType.GEMS)

        val previousGemsCountSlab = IAMPrefDao.getIntValue(
            SelriVioIAMSDK.getInstance()!!.appContext, IAMPrefDao.PREF_LOGGING_GEMS_COUNT_SLAB
        )

        // Slab 0 is not logged; negative balances fall in slab 1
        val gemsCountSlab = when {
            // Branches are checked in order with strict bounds: 1001 is slab 2, exactly 1000 is
            // slab 3, exactly 500 is slab 4, and 0 to 100 is slab 0.
            walletGemsCount < 0 -> 1
            walletGemsCount > 1000 -> 2
            walletGemsCount > 500 -> 3
            walletGemsCount > 100 -> 4
            else -> 0
        }

        // Moving between slabs removes the user from the old slab's node and adds them to the new
        // one. Example: 750 GEMS (slab 3) dropping to 80 (slab 0) deletes the slab-3 entry and
        // writes nothing new. A balance change within the same slab is not written.
        if (previousGemsCountSlab != gemsCountSlab) {
            if (previousGemsCountSlab != 0) {
                FirebaseDatabase.getInstance()
                    .getReference("v3_wallet_gems_logging_$previousGemsCountSlab/$userId")
                    .setValue(null)
            }

            if (gemsCountSlab != 0) {
                FirebaseDatabase.getInstance()
                    .getReference("v3_wallet_gems_logging_$gemsCountSlab/$userId")
                    .setValue(walletGemsCount)
            }

            IAMPrefDao.saveIntVal(
                SelriVioIAMSDK.getInstance()!!.appContext,
                IAMPrefDao.PREF_LOGGING_GEMS_COUNT_SLAB, gemsCountSlab
            )
        }
    }

    /**
     * Compares elapsed whole seconds with 120. Example: 90 s gives false and blocks, 120999 ms
     * truncates to 120 and still blocks, and 150 s gives true. abs also treats a stored time more
     * than two minutes in the future as expired.
     */
    private fun isLastSyncLockingTimeExpired(lastSyncTime: Long): Boolean {
        val differenceSeconds =
            abs(IAMDateUtils.currentTimeInMillis() - lastSyncTime) / 1000
        return differenceSeconds > 60 * 2
    }
}
