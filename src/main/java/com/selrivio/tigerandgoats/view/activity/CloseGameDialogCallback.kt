package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class CloseGameDialogCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        // Closes the dialog, logs the click, then ends the game with exitWithAdState.
        activity.hidePopup()
        Analytics.logEvent(
                "OnlineGameCloseClicked",
                "OnlineGameCloseClicked",
                "OnlineGameCloseClicked",
                "OnlineGameCloseClicked"
        )
        activity.finishGame(OnlineGamePlayActivity.exitWithAdState)
    }
}
