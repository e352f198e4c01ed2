package com.selrivio.inappmarket.data.entity

/**
 * What a product is paid with. The id is the stored value.
 */
enum class IAMCurrency(private val id: Int) {
    REAL_MONEY(1),
    REWARDS(2),
    WATCH_AD(3),
    FREE(4);

    fun id(): Int {
        return id
    }

    companion object {
        fun valueOf(id: Int): IAMCurrency? {
            return values().firstOrNull { it.id == id }
        }
    }
}
