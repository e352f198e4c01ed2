/*
 * Adapts the Callback interface so that a call triggers HowToPlayActivity's back-press handling
 * and ignores any parameters.
 */
package com.selrivio.tigerandgoats.view.activity

import com.selrivio.tigerandgoats.model.Callback

class BackPressCallback(private val activity: HowToPlayActivity) : Callback {

    override fun call(vararg params: Any?) {
        activity.onBackPressed()
    }
}
