/*
 * An immutable record of one quantity change to a user's wallet for a product type, with its own
 * sync flag.
 */
package com.selrivio.inappmarket.data.entity

class IAMUserWalletPendingEntry(
    val entryId: Int,
    val entryUid: String,
    val userId: String?,
    val quantity: Long,
    val productType: IAMProductType,
    val upSyncPending: Boolean
)
