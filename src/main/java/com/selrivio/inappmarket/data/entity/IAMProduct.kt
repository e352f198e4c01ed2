package com.selrivio.inappmarket.data.entity

import com.google.firebase.firestore.Exclude

/**
 * A product of the market, stored in SQLite and read from Firestore (hence the no-arg
 * constructor). A document with no known type reads as UNKNOWN_PRODUCT. validated stays local: a
 * real-money product becomes valid only once Play returns it.
 */
class IAMProduct {

    var productId: String = ""
    var productType: IAMProductType = IAMProductType.UNKNOWN_PRODUCT
    var currency: IAMCurrency = IAMCurrency.REAL_MONEY
    var status: IAMProductStatus = IAMProductStatus.IN_ACTIVE
    var rewardType: IAMRewardType = IAMRewardType.NONE
    var quantity: Long = 0
    var extraQuantity: Long = 0
    var isOneTimeProduct: Boolean = false
    var sortingOrder: Int = 0

    @get:Exclude
    @set:Exclude
    var validated: Boolean = false

    /**
     * Play price in micros: 1990000 is 1.99.
     */
    var price: Long = 0
    var formattedPrice: String? = null
    var title: String? = null
    var description: String? = null
    var lastModificationTime: Long = 0
}
