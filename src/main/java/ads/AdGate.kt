package ads

import ads.appopen.AdManager
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.view.activity.AdBaseActivity
import prefs.PreferenceStore

/** The app's monetization gate: the remove-ads purchase over the in-app market, and the splash ad. */
object AdGate {
    private const val APP_VERSION = 11
    private const val PREF_MONETIZATION_SCORE = "pref_monetization_score"
    private const val PREF_SERVER_TIME = "pref_iam_server_time"

    /** True once "Remove Ads" is bought: no ads are shown then. */
    fun isAdFree(): Boolean = SelriVioIAMSDK.getInstance()?.isRemoveAdsPurchased() == true

    fun getMonetizationScore(context: Context): Int =
        PreferenceStore.getInt(context, PREF_MONETIZATION_SCORE, RemoteConfigHelper.initialMonetizationScore)

    /** Registers the screen for market data refreshes; the home screen also gets the app-open ad. */
    fun registerScreen(screenName: String, callback: IAMDataRefreshCallback) {
        SelriVioIAMSDK.getInstance()?.registerDataRefreshCallback(screenName, callback)
        (callback as? AdBaseActivity)?.registerAsHome()
    }

    /** Opens the market's remove-ads view in adView; true when it was added. */
    fun tryShowRemoveAds(activity: Activity, adView: ViewGroup, owner: IAMStoreViewCallback, reason: Int, inventorySlot: String): Boolean {
        if (SelriVioIAMSDK.getInstance() == null || isAdFree()) return false
        RemoveAdsOffer(activity, owner, inventorySlot).addTo(adView)
        return true
    }

    /**
     * Opens a market offer in rootView when one applies (the remove-ads product, once Play has
     * validated it, not yet bought); true when it was added.
     */
    fun tryShowPopup(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback, source: String): Boolean {
        if (SelriVioIAMSDK.getInstance() == null || isAdFree() || IAMHelperService.removeAdsProduct() == null) return false
        RemoveAdsOffer(activity, callback, source).addTo(rootView)
        return true
    }

    /** The splash's ad: loads the app-open ad (callable off the main thread). */
    fun loadAd(activity: Activity) {
        if (!isAdFree()) AdManager.load()
    }

    /** The splash may go on: the ad is loaded, or none is wanted. */
    fun isAdReady(activity: Activity): Boolean = isAdFree() || AdManager.isLoaded()

    fun iamClientCallback(): IAMClientCallback = object : IAMClientCallback {
        // No time server here: the market is answered with this device's clock, and it is kept.
        override fun fetchServerTime(callback: IAMServerTimeCallback) {
            val now = System.currentTimeMillis()
            SelriVioIAMSDK.getInstance()?.appContext?.let { PreferenceStore.putLong(it, PREF_SERVER_TIME, now) }
            callback.onSuccess(now)
        }

        override fun appVersion(): Int = APP_VERSION

        override fun savedServerTime(): Long =
            SelriVioIAMSDK.getInstance()?.appContext?.let { PreferenceStore.getLong(it, PREF_SERVER_TIME) } ?: 0L

        // The game sells no avatars or pieces.
        override fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem> = emptyList()

        override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? = null
    }
}
