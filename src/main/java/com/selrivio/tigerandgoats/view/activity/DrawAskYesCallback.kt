/*
 * Handles the yes answer on the ask-draw popup: closes it, then, below three requests, sends a
 * draw chat message, logs, counts the request and toasts; at the limit it toasts and logs
 * askDrawLimitCrossed instead.
 */
package com.selrivio.tigerandgoats.view.activity

import app.resource.StringRes
import android.widget.Toast
import com.selrivio.tigerandgoats.model.Callback
import analytics.Analytics

class DrawAskYesCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        activity.hidePopup()
        // Counts 0, 1 and 2 pass; at 3 or more nothing is sent.
        if (activity.drawRequestCount < 3) {
            activity.gamePlayManager?.sendChatMessage("Asking for  Draw!?")
            // Logged before the increment, so the label carries the count prior to this request.
            Analytics.logEvent(
                    "askDrawPopupYes",
                    "Draw",
                    "askDrawPopupYes",
                    activity.drawRequestCount.toString() + " time"
            )
            activity.drawRequestCount += 1
            Toast.makeText(
                    activity,
                    activity.getString(StringRes.drawRequestSent),
                    Toast.LENGTH_SHORT
            ).show()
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
