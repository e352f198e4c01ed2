package com.selrivio.inappmarket.data.entity

/**
 * The id is the wallet key (id().toString()) and the stored value, so it must not change.
 */
enum class IAMProductType(private val id: Int) {
    UNKNOWN_PRODUCT(0),
    GEMS(1),
    HINT(2),
    UNDO(3),
    REMOVE_ADS_PRODUCT(4),
    PIECE(5),
    BOARD(6),
    AVATARS(7);

    fun id(): Int {
        return id
    }

    companion object {
        /**
         * An unknown id reads as UNKNOWN_PRODUCT.
         */
        fun valueOf(id: Int): IAMProductType {
            return values().firstOrNull { it.id == id } ?: UNKNOWN_PRODUCT
        }
    }
}
