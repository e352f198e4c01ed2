/*
 * Declining the ask-draw popup only closes it and logs askDrawPopupNo; nothing is sent to the
 * other player and drawRequestCount stays unchanged.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class DrawAskNoCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        activity.hidePopup()
        Analytics.logEvent(
                "askDrawPopupNo",
                "Draw",
                "askDrawPopupNo",
                "askDrawPopupNo"
        )
    }
}
