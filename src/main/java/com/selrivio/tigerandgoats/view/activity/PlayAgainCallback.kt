/*
 * Handles play again: ignores its params, logs OnlineGamePlayAgainClicked, then finishes the game
 * with homeWithAdState.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class PlayAgainCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        // Unlike PlayAgainDialogCallback, this does not call hidePopup before finishing with
        // homeWithAdState.
        Analytics.logEvent(
                "OnlineGamePlayAgainClicked",
                "OnlineGamePlayAgainClicked",
                "OnlineGamePlayAgainClicked",
                "OnlineGamePlayAgainClicked"
        )
        // Logged first, so the event is recorded before finishGame runs.
        activity.finishGame(OnlineGamePlayActivity.homeWithAdState)
    }
}
