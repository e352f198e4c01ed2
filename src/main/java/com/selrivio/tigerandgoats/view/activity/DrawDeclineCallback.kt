/*
 * Declines a draw request: closes the popup, replies with a chat message rather than a move and
 * logs DrawDeclineYou; game state is untouched.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class DrawDeclineCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        activity.hidePopup()
        activity.gamePlayManager?.sendChatMessage("Declined Draw  Request!!")
        Analytics.logEvent(
                "DrawDeclineYou",
                "Draw",
                "DrawDeclineYou",
                "DrawDeclineYou"
        )
    }
}
