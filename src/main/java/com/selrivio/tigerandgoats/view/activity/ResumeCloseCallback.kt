/*
 * Closes the resume popup on the home screen: it logs a close analytics event first and then hides
 * HomeActivity's popup.
 */
package com.selrivio.tigerandgoats.view.activity

import analytics.Analytics

import com.selrivio.tigerandgoats.model.Callback

class ResumeCloseCallback(private val activity: HomeActivity) : Callback {

    override fun call(vararg params: Any?) {
        Analytics.logEvent(
            "HomeResumeCloseClicked",
            "HomeResumeCloseClicked",
            "HomeResumeCloseClicked",
            "HomeResumeCloseClicked"
        )
        activity.hidePopup()
    }
}
