/*
 * Same effect as DialogCancelCallback: ignores its params and closes the popup with hidePopup.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback

class DialogDismissCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        activity.hidePopup()
    }
}
