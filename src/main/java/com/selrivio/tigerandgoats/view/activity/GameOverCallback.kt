package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback

class GameOverCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        // Acts only while tossPending is true. It clears the pending toss, closes the popup and
        // starts the game turn.
        if(activity.tossPending) {
            activity.tossPending = false
            activity.hidePopup()
            activity.startGameTurn()
        }
    }
}
