/*
 * Holds one user's wallet: per-product quantities keyed by the product type id as a string, plus
 * ids, timestamps and version numbers. The Firestore Exclude annotations keep walletStatus and
 * upSyncPending out of document mapping. The status is instead exposed through getWalletStatus and
 * setWalletStatus as an Int id. The empty constructor lets mapping build an instance and then fill
 * each property.
 */
package com.selrivio.inappmarket.data.entity

import com.google.firebase.firestore.Exclude

class IAMUserWallet {

    /**
     * Wallet id
     */
    var walletId: String = ""

    /**
     * User id
     */
    var userId: String? = null

    /**
     * Wallet data
     */
    var productQuantities: HashMap<String, Long> = HashMap()

    /**
     * Wallet status
     */
    @get:Exclude
    @set:Exclude
    var walletStatus: IAMUserWalletStatus = IAMUserWalletStatus.ACTIVE

    /**
     * Excluded like walletStatus, but with no Int accessor pair, so this flag is neither read from
     * nor written to documents.
     */
    @get:Exclude
    @set:Exclude
    var upSyncPending: Boolean = false

    var lastAppliedEntryId: Int = 0

    /**
     * Creation time
     */
    var creationTime: Long = 0

    /**
     * Last modification time
     */
    var lastModificationTime: Long = 0

    /**
     * SDK version
     */
    var sdkVersion: Int = 0

    /**
     * App version
     */
    var appVersion: Int = 0

    @Exclude
    fun addProductQuantity(productType: IAMProductType, quantity: Long) {
        // Adds to the current total, which counts as 0 when the key is absent: adding 5 to a new
        // product stores 5, then adding -2 stores 3; negative amounts can take it below zero.
        productQuantities[productType.id().toString()] = getProductQuantity(productType) + quantity
    }

    @Exclude
    fun getProductQuantity(productType: IAMProductType): Long {
        val quantity = productQuantities[productType.id().toString()]
        // An absent key reads as 0, so callers never see null.
        return if (quantity == null) {
            0L
        } else {
            quantity
        }
    }

    /**
     * Wallet status as its id, the form in which the status is stored
     */
    fun getWalletStatus(): Int {
        return walletStatus.id()
    }

    fun setWalletStatus(walletStatusId: Int) {
        // valueOf returns null for any id other than 1 or 2, so the !! throws NullPointerException
        // for those.
        walletStatus = IAMUserWalletStatus.valueOf(walletStatusId)!!
    }

    constructor(
        walletId: String,
        userId: String?,
        productQuantities: HashMap<String, Long>,
        walletStatus: IAMUserWalletStatus,
        upSyncPending: Boolean,
        lastAppliedEntryId: Int,
        creationTime: Long,
        lastModificationTime: Long,
        sdkVersion: Int,
        appVersion: Int) {
        this.walletId = walletId
        this.userId = userId
        // The caller's map is kept by reference, so later changes to it also change this wallet.
        this.productQuantities = productQuantities
        this.walletStatus = walletStatus
        this.upSyncPending = upSyncPending
        this.lastAppliedEntryId = lastAppliedEntryId
        this.creationTime = creationTime
        this.lastModificationTime = lastModificationTime
        this.sdkVersion = sdkVersion
        this.appVersion = appVersion
    }

    /**
     * Leaves every default: empty walletId, null userId, empty map, ACTIVE status, false
     * upSyncPending and zero numbers.
     */
    constructor() {}

}
