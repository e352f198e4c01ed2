/*
 * Routes a draw request by state: nothing happens once the game result is finished; otherwise it
 * calls showDrawPopup, opens the ask-draw popup, or shows a limit toast with a log, in that order
 * of checks.
 */
package com.selrivio.tigerandgoats.view.activity

import app.resource.StringRes
import android.widget.Toast
import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class DrawRequestCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        if (!activity.gameState!!.result.isGameFinished()) {
            // While drawPopupShown is set, showDrawPopup(false) runs instead of offering a
            // new request.
            if (activity.drawPopupShown) {
                activity.showDrawPopup(false)
            } else {
                // Same limit as DrawAskYesCallback: counts 0 to 2 open the ask popup, 3 or more
                // show the limit toast.
                if (activity.drawRequestCount < 3) {
                    activity.showAskDrawPopup()
                } else {
                    Toast.makeText(
                            activity,
                            activity.getString(StringRes.drawLimitReached),
                            Toast.LENGTH_LONG
                    ).show()
                    Analytics.logEvent(
                            "askDrawLimitCrossed",
                            "Draw",
                            "askDrawLimitCrossed",
                            activity.drawRequestCount.toString() + " time"
                    )
                }
            }
        }
    }
}
