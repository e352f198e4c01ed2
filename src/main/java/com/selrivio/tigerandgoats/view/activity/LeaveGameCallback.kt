/*
 * Leaves an online game mid-play: closes the popup, quits the local game, tells gamePlayManager to
 * leave, finishes with exitWithAdState, then logs a LeftInMiddle result.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class LeaveGameCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        activity.hidePopup()
        activity.gameState!!.quitGame()
        activity.gamePlayManager?.leaveGame()
        activity.finishGame(OnlineGamePlayActivity.exitWithAdState)
        Analytics.logEvent(
            "OnlineResult",
            "SinglePlayerResult",
            "OnlineResult_LeftInMiddle",
            "LeftInMiddle"
        )
        // The check and the set below limit FirstOnlineResult to calls where
        // FIRSTTIME_ONLINEPLAYER_RESULT was not yet set.
        if (!Analytics.hasFlag(activity, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
            Analytics.logEvent(
                "FirstOnlineResult",
                "FirstOnlineResult",
                "FirstOnlineResult_LeftInMiddle",
                "LeftInMiddle"
            )
            Analytics.setFlag(activity, "FIRSTTIME_ONLINEPLAYER_RESULT", true)
        }
    }
}
