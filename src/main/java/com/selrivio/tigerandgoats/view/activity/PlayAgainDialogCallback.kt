package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class PlayAgainDialogCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        // Closes the dialog first, then ends with homeWithAdState, unlike PlayAgainCallback, which
        // skips hidePopup.
        activity.hidePopup()
        Analytics.logEvent(
                "OnlineGamePlayAgainClicked",
                "OnlineGamePlayAgainClicked",
                "OnlineGamePlayAgainClicked",
                "OnlineGamePlayAgainClicked"
        )
        activity.finishGame(OnlineGamePlayActivity.homeWithAdState)
    }
}
