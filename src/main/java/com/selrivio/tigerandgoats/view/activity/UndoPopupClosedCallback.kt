/*
 * Closing the undo popup on the home screen hides HomeActivity's popup first and then logs an
 * analytics event for the close.
 */
package com.selrivio.tigerandgoats.view.activity

import analytics.Analytics

import com.selrivio.tigerandgoats.model.Callback

class UndoPopupClosedCallback(private val activity: HomeActivity) : Callback {

    override fun call(vararg params: Any?) {
        activity.hidePopup()

        Analytics.logEvent(
            "HomeUndoPopupClosed",
            "HomeUndoPopupClosed",
            "HomeUndoPopupClosed",
            "HomeUndoPopupClosed"
        )
    }
}
