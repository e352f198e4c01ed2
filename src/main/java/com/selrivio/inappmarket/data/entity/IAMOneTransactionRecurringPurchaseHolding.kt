package com.selrivio.inappmarket.data.entity

/**
 * A quantity change applied to one purchase token, identified by holdingId and holdingUid.
 */
class IAMOneTransactionRecurringPurchaseHolding(
    val holdingId: Int,
    val holdingUid: String,
    val userId: String?,
    val purchaseToken: String,
    val quantity: Long,
    val tCount: Int,
    val upSyncPending: Boolean
)
