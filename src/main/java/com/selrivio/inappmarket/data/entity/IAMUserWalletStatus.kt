package com.selrivio.inappmarket.data.entity

enum class IAMUserWalletStatus(private val id: Int, private val description: String) {
    ACTIVE(1, "Active"),
    IN_ACTIVE(2, "In Active");

    /**
     * @return Status id
     */
    fun id(): Int {
        return id
    }

    companion object {
        /**
         * Status lookup by id, filled once from all enum values.
         */
        private val statuses = HashMap<Int, IAMUserWalletStatus>()

        /**
         * Ids must be unique, because a repeated id keeps only the last status in the map.
         */
        init {
            for (status in values()) {
                statuses[status.id] = status
            }
        }
        /**
         * Method to get Wallet Status
         *
         * @param id
         * Status id
         * @return Wallet Status, or null for an unknown id
         */
        fun valueOf(id: Int): IAMUserWalletStatus? {
            return statuses[id]
        }
    }
}
