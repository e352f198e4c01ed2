/*
 * A call to this Callback hides the HomeActivity popup and ignores any parameters passed.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback

class DismissCallback(private val activity: HomeActivity) : Callback {

    override fun call(vararg params: Any?) {
        activity.hidePopup()
    }
}
