package com.selrivio.tigerandgoats.view.activity

import android.view.View

import ads.AdGate
import analytics.Analytics

import com.selrivio.tigerandgoats.model.Callback

/**
 * Handles the "Remove Ads" CTA click in the home reward popup.
 * Shows the popup view when the gated ad call returns true.
 */
class RemoveAdsPopupCallback(
    private val activity: HomeActivity
) : Callback {

    /**
     * Both popups are hidden and the click is logged before the gated ad is requested.
     */
    override fun call(vararg params: Any?) {
        activity.setPopupVisible(false)
        activity.setRewardPopupVisible(false)

        Analytics.logClick(
            "HomeRewardAdsPopupRemoveAdsClick",
            "HomeRewardAdsPopupRemoveAdsClick",
            "HomeRewardAdsPopupRemoveAdsClick"
        )


        val isAdShown = AdGate.tryShowRemoveAds(
            activity = activity,
            adView = activity.binding.popupView,
            owner = activity,
            reason = 1,
            inventorySlot = "HomeRewardAdsPopupRemoveAdsCTA"
        )
        // popupView is made visible only when tryShowRemoveAds returns true. On false nothing here
        // changes it.
        if (isAdShown) {
            activity.binding.popupView.visibility = View.VISIBLE
        }

    }
}
