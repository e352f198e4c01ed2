/*
 * Exposes the settings popup's views as typed properties, resolved once at construction. The
 * properties are a root, a background, a frame, a header, sound and vibration rows with labels and
 * toggles, privacy-policy and revoke-consent texts and a close icon. A layout missing any of these
 * ids makes construction throw.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/settings_popup.xml: its root and one property per view with an id.
 */
class SettingsPopupBinding private constructor(val root: FrameLayout) {
    val clSettingsPopupRoot = root.findViewById<ConstraintLayout>(R.id.clSettingsPopupRoot)!!
    val settingsBackground = root.findViewById<View>(R.id.settingsBackground)!!
    val settingsFrame = root.findViewById<LinearLayout>(R.id.settingsFrame)!!
    val tvHeader = root.findViewById<TextView>(R.id.tvHeader)!!
    val tvSoundLabel = root.findViewById<TextView>(R.id.tvSoundLabel)!!
    /**
     * ivSoundToggle and ivVibrationToggle are plain ImageViews, not checkable widgets. Their on or
     * off look comes only from the images the calling code sets on them.
     */
    val ivSoundToggle = root.findViewById<ImageView>(R.id.ivSoundToggle)!!
    val tvVibrationLabel = root.findViewById<TextView>(R.id.tvVibrationLabel)!!
    val ivVibrationToggle = root.findViewById<ImageView>(R.id.ivVibrationToggle)!!
    val tvPrivacyPolicy = root.findViewById<TextView>(R.id.tvPrivacyPolicy)!!
    val tvRevokeConsent = root.findViewById<TextView>(R.id.tvRevokeConsent)!!
    val btnSettingClose = root.findViewById<ImageView>(R.id.btnSettingClose)!!

    companion object {
        /**
         * The root must be a FrameLayout, or the cast throws ClassCastException.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SettingsPopupBinding {
            val view = inflater.inflate(R.layout.settings_popup, parent, false)
            if (attachToParent) parent?.addView(view)
            return SettingsPopupBinding(view as FrameLayout)
        }
    }
}
