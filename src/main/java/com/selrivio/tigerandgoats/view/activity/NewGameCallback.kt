/*
 * Starts a new game from the home popup. It first hides the popup. For mode 2 it deletes the saved
 * mode-2 state, then opens difficulty selection when more than one mode-2 variant exists, or
 * selects the single variant and opens multiplayer play directly. Any other mode records a loss
 * for the selected variant, deletes its mode-1 state and opens difficulty selection.
 */
package com.selrivio.tigerandgoats.view.activity

import android.content.Intent

import analytics.Analytics

import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.GameVariant

class NewGameCallback(
    private val activity: HomeActivity,
    private val mode: Int
) : Callback {

    override fun call(vararg params: Any?) {

        activity.hidePopup()

        if (mode == 2) {
            GameVariant.selectedGameVariant().deleteGameState(activity, 2)
            val list = GameVariant.gameVariants(2)
            if (list.size > 1) {
                val intent = Intent(activity, DifficultySelectionActivity::class.java)
                intent.putExtra(DifficultySelectionActivity.gameModeExtraKey, 2)
                activity.startActivity(intent)
            } else {
                // This branch treats the list as holding exactly one variant, which becomes the
                // selected one before play starts.
                GameVariant.setSelectedGameVariant(list[0])
                val intent = Intent(activity, MultiPlayerGamePlayActivity::class.java)
                activity.startActivity(intent)
            }
            Analytics.logEvent(
                "MultiPlayerNewClick",
                "MultiPlayerNewClick",
                "MultiPlayerNewClick",
                "MultiPlayerNewClick"
            )
        } else {
            GameVariant.selectedGameVariant().increasePlayerLoseCount(activity)
            GameVariant.selectedGameVariant().deleteGameState(activity, 1)
            val intent = Intent(activity, DifficultySelectionActivity::class.java)
            activity.startActivity(intent)
            Analytics.logEvent(
                "SinglePlayerNewClick",
                "SinglePlayerNewClick",
                "SinglePlayerNewClick",
                "SinglePlayerNewClick"
            )
        }
    }
}
