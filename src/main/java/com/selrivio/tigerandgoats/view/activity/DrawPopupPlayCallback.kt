package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.Player
import analytics.Analytics

class DrawPopupPlayCallback(
    private val activity: OnlineGamePlayActivity,
    private val isAutoDraw: Boolean
) : Callback {

    override fun call(vararg params: Any) {
        activity.hidePopup()
        // A manual offer only closes the popup. An automatic one also restarts the turn of the
        // player to move.
        if (isAutoDraw) {
            if (activity.gameState!!.getActivePlayer().position == Player.PLAYER_ONE) {
                activity.startPlayerOneTurn()
            } else {
                activity.startPlayerTwoTurn()
                if (activity.botActive) {
                    // Cleared before the bot starts, so startBotMove sees no pending
                    // onlineGameData.
                    activity.onlineGameData = null
                    activity.startBotMove()
                }
            }
        }
        Analytics.logEvent(
                "drawPopupPlayClicked",
                "Draw",
                "drawPopupPlayClicked",
                if (isAutoDraw) "autoDraw" else "manual"
        )
    }
}
