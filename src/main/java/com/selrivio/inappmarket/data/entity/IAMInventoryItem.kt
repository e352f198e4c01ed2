package com.selrivio.inappmarket.data.entity

/**
 * An item of the client's inventory (piece, board, avatar) that a product unlocks.
 */
interface IAMInventoryItem {

    fun productId(): String

    fun productTitle(): String

    fun productImage(): String?
}
