package com.selrivio.inappmarket.data.entity

/**
 * What a REWARDS product is granted for; NONE for every other product.
 */
enum class IAMRewardType(private val id: Int) {
    NONE(0),
    DAILY_REWARD(1),
    LOGIN_REWARD(2);

    fun id(): Int {
        return id
    }

    companion object {
        fun valueOf(id: Int): IAMRewardType? {
            return values().firstOrNull { it.id == id }
        }
    }
}
