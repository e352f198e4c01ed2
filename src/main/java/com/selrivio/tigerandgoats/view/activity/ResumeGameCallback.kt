/*
 * Resumes a saved game. After hiding the home popup, mode 2 opens multiplayer play and mode 1
 * opens single-player play, each with the Resume_game extra set and a matching analytics event.
 * Any other mode value only hides the popup.
 */
package com.selrivio.tigerandgoats.view.activity

import android.content.Intent

import analytics.Analytics

import com.selrivio.tigerandgoats.model.Callback

class ResumeGameCallback(
    private val activity: HomeActivity,
    private val mode: Int
) : Callback {

    override fun call(vararg params: Any?) {

        activity.hidePopup()

        if (mode == 2) {
            val intent = Intent(activity, MultiPlayerGamePlayActivity::class.java)
            // Both branches pass the same Resume_game boolean key, so both play screens receive
            // one flag name.
            intent.putExtra("Resume_game", true)
            activity.startActivity(intent)
            Analytics.logEvent(
                "MultiPlayerResumeClick",
                "MultiPlayerResumeClick",
                "MultiPlayerResumeClick",
                "MultiPlayerResumeClick"
            )
        } else if (mode == 1) {
            val intent = Intent(activity, SinglePlayerGamePlayActivity::class.java)
            intent.putExtra("Resume_game", true)
            activity.startActivity(intent)
            Analytics.logEvent(
                "SinglePlayerResumeClick",
                "SinglePlayerResumeClick",
                "SinglePlayerResumeClick",
                "SinglePlayerResumeClick"
            )
        }
    }
}
