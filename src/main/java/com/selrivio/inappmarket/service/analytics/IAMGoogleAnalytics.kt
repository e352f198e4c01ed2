package com.selrivio.inappmarket.service.analytics

import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.utils.IAMLoggingHelper

/**
 * The market's analytics events and user properties. No analytics service is joined here, so
 * they go to the log.
 */
object IAMGoogleAnalytics {

    private const val TAG = "IAMGoogleAnalytics"

    fun sendCustomEvent(eventName: String, category: String, action: String, label: String) {
        IAMLoggingHelper.log(TAG, "event $eventName: $category / $action / $label")
    }

    fun setProductQuantityProperties(wallet: IAMUserWallet) {
        IAMLoggingHelper.log(TAG, "property gems = ${wallet.getProductQuantity(IAMProductType.GEMS)}")
    }

    fun setRemoveAdsProperty(isRemoveAdsPurchased: Boolean) {
        IAMLoggingHelper.log(TAG, "property remove_ads = $isRemoveAdsPurchased")
    }
}
