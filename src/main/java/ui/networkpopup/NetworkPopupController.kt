/*
 * Shows a popup that asks the user to turn on the network when the device is offline and ads are
 * not disabled, then tells a DismissListener when it closes. maybeShow limits how often this
 * happens with a persisted game counter whose threshold depends on the monetization score, while
 * show displays the popup at once. The listener and popup view are kept between show and
 * dismissPopup. Button clicks and dismissIfNetworkRestored both go through dismissPopup, which
 * calls each stored listener at most once.
 */
package ui.networkpopup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import analytics.Analytics
import ads.AdGate
import prefs.PreferenceStore
import app.util.ImageLoader
import app.util.IntentHelper
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper

class NetworkPopupController {
    private var popupView: View? = null
    private var listener: DismissListener? = null

    /**
     * Returns false without touching the views or storing the listener when the device is online
     * or ad-free, so the caller then has to handle dismissal itself; true means the popup was
     * added.
     */
    fun show(context: Context, rootView: ViewGroup, listener: DismissListener, source: String): Boolean {

        if (ImageLoader.isNetworkConnected(context) || AdGate.isAdFree()) {
            return false
        }

        this.listener = listener
        // Removes all existing children of rootView first, so the popup replaces whatever the
        // container held, including an earlier popup.
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popup = inflater.inflate(R.layout.network_popup, rootView, false)
        popupView = popup

        // The !! makes this throw if the layout lacks either button.
        val cancelBtn = popup.findViewById<TextView>(R.id.cancelButton)!!
        val enableBtn = popup.findViewById<TextView>(R.id.enableButton)!!


        enableBtn.setOnClickListener { v -> onEnableNetworkClicked(context,v) }

        cancelBtn.setOnClickListener { v -> onCancelNetworkClicked(v) }

        rootView.addView(popup)

        Analytics.logEvent(
            "NetworkPopupShown",
            "NetworkPopup",
            "NetworkPopupShown",
            "NetworkPopupShown$source"
        )
        return true
    }

    private fun onEnableNetworkClicked(context: Context, view: View) {
        Analytics.logEvent(
            "EnableNetworkClicked",
            "NetworkPopup",
            "EnableNetworkClicked",
            "EnableNetworkClicked"
        )
        // The listener is told before the settings screen opens.
        dismissPopup()
        IntentHelper.openInternetSettings(context)
    }

    private fun onCancelNetworkClicked(view: View?) {
        Analytics.logEvent(
            "cancelNetworkClicked",
            "NetworkPopup",
            "cancelNetworkClicked",
            "cancelNetworkClicked"
        )
        dismissPopup()
    }

    /**
     * The listener is cleared after it is called, so a repeat call notifies nobody; the popup view
     * stays in rootView and only the reference is dropped.
     */
    private fun dismissPopup() {
        listener?.onDismiss()
        listener = null
        popupView = null
    }

    // Shows the popup only once every N games, N depending on the monetization score.
    fun maybeShow(context: Context, rootView: ViewGroup, listener: DismissListener, source: String) {

        // When the device is online or ad-free, the listener is told at once and the counter is
        // left unchanged.
        if (ImageLoader.isNetworkConnected(context) || AdGate.isAdFree()) {
            listener.onDismiss()
            return
        }

        val key = "pref_game_count_without_no_network_ad"
        var gameCount = PreferenceStore.getInt(context, key, 0)

        val score = AdGate.getMonetizationScore(context)

        // A score equal to a threshold takes that tier. Example: with a low threshold of 30 and a
        // medium threshold of 60, a score of 45 picks the medium session count.
        val targetCount = when {
            score <= RemoteConfigHelper.lowMonetizationScore ->
                RemoteConfigHelper.lowMonetizationShowSessionCount

            score <= RemoteConfigHelper.mediumMonetizationScore ->
                RemoteConfigHelper.mediumMonetizationShowSessionCount

            else ->
                RemoteConfigHelper.highMonetizationShowSessionCount
        }

        // Example: with a target of 3, stored counts 0, 1 and 2 each increment and dismiss, and at
        // 3 the count resets and the popup shows, so it appears on every fourth eligible call; a
        // target of 0 shows it every time.
        if (gameCount >= targetCount) {
            gameCount = 0
            PreferenceStore.putInt(context, key, gameCount)
            // show's result is ignored; the same online and ad-free checks have just passed, and
            // the listener is called later through dismissPopup.
            show(context, rootView, listener, source)
        } else {
            gameCount++
            PreferenceStore.putInt(context, key, gameCount)
            listener.onDismiss()
        }
    }

    private fun isNetworkMissing(context: Context): Boolean {
        return !ImageLoader.isNetworkConnected(context) && !AdGate.isAdFree()
    }

    /**
     * Dismisses only when the device is online or ad-free; with no popup showing, this just clears
     * fields that are already null.
     */
    fun dismissIfNetworkRestored() {
        if (!isNetworkMissing(SelriVioApplication.instance)) {
            dismissPopup()
        }
    }
}
