package com.selrivio.inappmarket.data.entity

/**
 * State of a purchase, stored by its id. The ids are written to SQLite, so they must not change.
 */
enum class IAMPurchaseState(private val id: Int) {
    UNSPECIFIED_STATE(0),
    PURCHASED(1),
    PENDING(2),
    ACKNOWLEDGE_IN_PROCESS(3),
    ACKNOWLEDGED(4),
    CONSUME_IN_PROCESS(5),
    CONSUMED(6),
    ADMIN_CANCELLED(7);

    fun id(): Int {
        return id
    }

    /**
     * Play reported the purchase as not completed (pending or unspecified).
     */
    fun isFailedOrPending(): Boolean {
        return this == PENDING || this == UNSPECIFIED_STATE
    }

    fun purchaseValidationInProcess(): Boolean {
        return this == ACKNOWLEDGE_IN_PROCESS || this == CONSUME_IN_PROCESS
    }

    fun purchaseValidated(): Boolean {
        return this == ACKNOWLEDGED || this == CONSUMED
    }

    companion object {
        fun valueOf(id: Int): IAMPurchaseState? {
            return values().firstOrNull { it.id == id }
        }

        /**
         * Ids of the states in which the user owns the purchase.
         */
        fun purchasedStates(): List<Int> {
            return listOf(PURCHASED, ACKNOWLEDGE_IN_PROCESS, ACKNOWLEDGED, CONSUME_IN_PROCESS, CONSUMED)
                .map { it.id }
        }
    }
}
