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
        // current player.
        if (isAutoDraw) {
            if (activity.gameState!!.currentPlayer.position == Player.PLAYER_ONE) {
                activity.triggerStartPlayerOneTurn()
            } else {
                activity.triggerStartPlayerTwoTurn()
                if (activity.botActive) {
                    // Cleared before the bot starts, so startBotMoveFrom sees no pending
                    // onlineGameData.
                    activity.onlineGameData = null
                    activity.startBotMoveFrom()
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
