/*
 * Two setting kinds as enum constants: sound and vibration.
 */
package com.selrivio.tigerandgoats.model.setting

enum class SettingType {
    SOUND, VIBRATION
}
