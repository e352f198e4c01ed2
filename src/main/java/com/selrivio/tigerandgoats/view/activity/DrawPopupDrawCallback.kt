/*
 * Settles the game as a draw from the draw popup: ends the local state, sends the activity's
 * onlineGameData with draw set as JSON, marks the game finished, logs autoDraw or manual per
 * isAutoDraw and shows the result.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.OnlineGameData
import json.JsonSerializer
import analytics.Analytics

class DrawPopupDrawCallback(
    private val activity: OnlineGamePlayActivity,
    private val isAutoDraw: Boolean
) : Callback {

    override fun call(vararg params: Any) {
        // Play stops and the game ends as a draw before the draw is sent.
        activity.resultShown = false
        activity.gameState!!.endAsDraw()

        // Reused if present, so fields already on it go out with the draw flag.
        if (activity.onlineGameData == null)
            activity.onlineGameData = OnlineGameData()
        activity.onlineGameData!!.draw = true
        activity.gamePlayManager?.sendMove(JsonSerializer().toJson(activity.onlineGameData))
        activity.gamePlayManager?.setGameFinished(true)
        Analytics.logEvent(
                "drawPopupDrawClicked",
                "Draw",
                "drawPopupDrawClicked",
                if (isAutoDraw) "autoDraw" else "manual"
        )
        activity.showGameResult()
    }
}
