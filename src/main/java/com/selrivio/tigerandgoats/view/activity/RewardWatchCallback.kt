package com.selrivio.tigerandgoats.view.activity

import analytics.Analytics

import com.selrivio.tigerandgoats.model.Callback

/**
 * Handles the watch click in the home reward popup and starts the reward ad.
 */
class RewardWatchCallback(
    private val activity: HomeActivity
) : Callback {

    override fun call(vararg params: Any?) {
        activity.setRewardPopupVisible(false)
        activity.setPopupVisible(false)

        Analytics.logClick(
            "HomeRewardWatchClick",
            "HomeRewardWatchClick",
            "HomeRewardWatchClick"
        )

        // Both popups are hidden and the click logged before the reward ad starts.
        activity.showRewardAd()

    }
}
