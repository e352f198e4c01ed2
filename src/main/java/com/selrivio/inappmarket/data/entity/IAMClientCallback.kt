package com.selrivio.inappmarket.data.entity

/**
 * What the market asks of the app that hosts it.
 */
interface IAMClientCallback {

    fun fetchServerTime(callback: IAMServerTimeCallback)

    fun appVersion(): Int

    fun savedServerTime(): Long

    fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem>

    fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem?
}
