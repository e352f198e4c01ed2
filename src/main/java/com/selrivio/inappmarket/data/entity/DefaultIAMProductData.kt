package com.selrivio.inappmarket.data.entity

/**
 * The default product list, read with Gson from the decrypted default JSON.
 */
class DefaultIAMProductData {

    var products: List<IAMProduct> = emptyList()

    /**
     * Only real-money products need validation by Play, as in the Firestore down-sync.
     */
    fun buildIamProductList(): List<IAMProduct> {
        return products.onEach { it.validated = it.currency != IAMCurrency.REAL_MONEY }
    }
}
