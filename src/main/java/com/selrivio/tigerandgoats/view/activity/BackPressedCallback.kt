/*
 * A Callback that ignores its params and hands control to the activity's onBackPressed.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback

class BackPressedCallback(private val activity: OnlineGamePlayActivity) : Callback {

    override fun call(vararg params: Any) {
        activity.onBackPressed()
    }
}
