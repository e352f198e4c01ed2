/*
 * Holds the fields of one purchase as immutable values, with no behavior.
 */
package com.selrivio.tigerandgoats.model

class Subscription(
    val skuId: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val isAcknowledged: Boolean,
    val autoRenewing: Boolean
)
