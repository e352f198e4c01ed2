/*
 * Two-state on/off setting where each constant answers isOn through its own override.
 */
package com.selrivio.tigerandgoats.model.setting

enum class SettingStatus {
    ON {
        override fun isOn(): Boolean {
            return true
        }
    }, OFF {
        override fun isOn(): Boolean {
            return false
        }
    };

    abstract fun isOn(): Boolean
}
