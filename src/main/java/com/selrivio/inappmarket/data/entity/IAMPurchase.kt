package com.selrivio.inappmarket.data.entity

import com.google.firebase.firestore.Exclude

/**
 * A purchase, stored in SQLite and mapped to and from Firestore (hence the no-arg constructor and
 * the vars). upSyncPending stays local.
 */
class IAMPurchase {

    var orderId: String? = null
    var productId: String = ""
    var purchaseToken: String = ""
    var quantity: Long = 0
    var tCount: Int = 0
    var lastAppliedHoldingId: Int = 0
    var purchaseState: IAMPurchaseState = IAMPurchaseState.UNSPECIFIED_STATE
    var purchaseTime: Long = 0
    var lastModificationTime: Long = 0
    var sdkVersion: Int = 0
    var appVersion: Int = 0

    @get:Exclude
    @set:Exclude
    var upSyncPending: Boolean = false

    constructor(
        orderId: String?,
        productId: String,
        purchaseToken: String,
        quantity: Long,
        tCount: Int,
        lastAppliedHoldingId: Int,
        purchaseState: IAMPurchaseState,
        purchaseTime: Long,
        lastModificationTime: Long,
        sdkVersion: Int,
        appVersion: Int) {
        this.orderId = orderId
        this.productId = productId
        this.purchaseToken = purchaseToken
        this.quantity = quantity
        this.tCount = tCount
        this.lastAppliedHoldingId = lastAppliedHoldingId
        this.purchaseState = purchaseState
        this.purchaseTime = purchaseTime
        this.lastModificationTime = lastModificationTime
        this.sdkVersion = sdkVersion
        this.appVersion = appVersion
    }

    /**
     * A purchase just reported by Play: nothing credited or applied yet.
     */
    constructor(
        orderId: String?,
        productId: String,
        purchaseToken: String,
        purchaseState: IAMPurchaseState,
        purchaseTimestamp: Long,
        clientAppVersion: Int
    ) : this(orderId, productId, purchaseToken, 0L, 0, 0, purchaseState, purchaseTimestamp, 0L, SDK_VERSION, clientAppVersion)

    constructor()

    companion object {
        /**
         * The SDK version written with new purchases and wallets.
         */
        const val SDK_VERSION: Int = 17
    }
}
