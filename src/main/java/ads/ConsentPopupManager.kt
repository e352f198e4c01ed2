package ads

import analytics.Analytics
import android.app.Activity
import android.view.ViewGroup
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import prefs.PreferenceStore

/**
 * Ad consent, with a stand-in consent service (no consent form server here): when remote config
 * asks for consent gathering, the stand-in's form is answered at once with consent, which is
 * stored until revoked.
 */
class ConsentPopupManager {
    private var consentGiven = false

    /** Gathers consent if needed, then calls back at once: true when ads may start. */
    fun showPopup(activity: Activity, container: ViewGroup, callback: (Boolean) -> Unit) {
        consentGiven = PreferenceStore.getBoolean(activity, PREF_CONSENT_GIVEN)
        if (RemoteConfigHelper.isAdmobConsentGatheringEnabled && !consentGiven) {
            consentGiven = true
            PreferenceStore.setBoolean(activity, PREF_CONSENT_GIVEN, true)
            Analytics.logEvent("AdConsent", "AdConsent", "AdConsentGiven", "AdConsentGiven")
        }
        callback(true)
    }

    fun canRevokeConsent(): Boolean = consentGiven && RemoteConfigHelper.isAdConsentOfferRevokeConsent

    fun revokeConsent(activity: Activity, source: String, callback: () -> Unit) {
        consentGiven = false
        PreferenceStore.setBoolean(activity, PREF_CONSENT_GIVEN, false)
        Analytics.logEvent("AdConsent", "AdConsent", "AdConsentRevoked", "AdConsentRevoked$source")
        callback()
    }

    private companion object {
        const val PREF_CONSENT_GIVEN = "pref_ad_consent_given"
    }
}
