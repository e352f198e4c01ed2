package com.selrivio.inappmarket.data.entity

/**
 * What a store view asks of the screen that shows it.
 */
interface IAMStoreViewCallback {

    fun iamLoadRewardAd()

    fun iamClose()

    fun notPermanentUser()
}
