package com.selrivio.inappmarket.data.entity

/**
 * A product as the client shows it: the market's data with the client's title and image.
 */
data class IAMUserProduct(
    val productId: String,
    val productTitle: String,
    val formattedPrice: String?,
    val price: Long,
    val imageUrl: String?,
    val currency: IAMCurrency,
    val productType: IAMProductType,
    val isPurchased: Boolean
)
