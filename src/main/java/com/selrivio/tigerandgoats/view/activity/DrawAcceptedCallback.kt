/*
 * Ends the local game as a draw, sends a new OnlineGameData with draw set as JSON, marks the game
 * finished in gamePlayManager, logs the acceptance and shows the result.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.OnlineGameData
import json.JsonSerializer
import analytics.Analytics

class DrawAcceptedCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        activity.resultShown = false
        activity.gameState!!.endAsDraw()

        // Built fresh rather than reusing activity.onlineGameData, as DrawPopupDrawCallback does.
        val onlineGameData = OnlineGameData()
        onlineGameData.draw = true
        activity.gamePlayManager?.sendMove(JsonSerializer().toJson(onlineGameData))
        activity.gamePlayManager?.setGameFinished(true)
        Analytics.logEvent(
                "DrawAccepted",
                "Draw",
                "DrawAccepted",
                "DrawAccepted"
        )
        activity.showGameResult()
    }
}
