/*
 * Invoking this Callback hides HomeActivity's popup, and any parameters passed to call are
 * ignored.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback

class HidePopupCallback(private val activity: HomeActivity) : Callback {

    override fun call(vararg params: Any?) {
        activity.hidePopup()
    }
}
