package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class CloseGameCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        // Closes the popup, logs the click, then finishes with exitWithAdState, the same steps as
        // CloseGameDialogCallback.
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
