package com.selrivio.inappmarket

import android.content.Context
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.remote.IAMFirebaseRemoteDB
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The in-app market: its database, the Play billing service, the wallet and purchase sync for a
 * permanent user (uid given), and the data-refresh notices to the registered screens.
 */
class SelriVioIAMSDK private constructor(
    val appContext: Context,
    val clientCallback: IAMClientCallback,
    private val uid: String?
) {

    /**
     * Background work: SQLite and the sync.
     */
    val externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The billing state machines.
     */
    val mainThreadScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal lateinit var iamGoogleService: IAMGoogleService
        private set

    private val dataRefreshCallbacks = ConcurrentHashMap<String, IAMDataRefreshCallback>()

    /**
     * The permanent user's uid, null for a guest.
     */
    fun userId(): String? {
        return uid
    }

    /**
     * A screen registered again under the same name replaces its earlier registration.
     */
    fun registerDataRefreshCallback(screenName: String, callback: IAMDataRefreshCallback) {
        dataRefreshCallbacks[screenName] = callback
    }

    fun postIAMDataRefresh(type: DataRefreshType) {
        IAMLoggingHelper.log(TAG, "postIAMDataRefresh: $type")
        mainThreadScope.launch {
            dataRefreshCallbacks.values.forEach { it.onDataRefreshed() }
        }
    }

    /**
     * Down-sync then up-sync of the wallet and the purchases, for a permanent user only.
     * callServerApi runs the sync even when nothing local waits for upload.
     */
    fun syncUserWalletAndPurchases(callServerApi: Boolean) {
        val userId = userId() ?: return
        externalScope.launch {
            IAMHelperService.syncUserWallet(userId, callServerApi)
            IAMHelperService.syncIAMPurchaseList(userId, callServerApi)
        }
    }

    fun isRemoveAdsPurchased(): Boolean {
        return IAMHelperService.isRemoveAdsPurchased()
    }

    companion object {
        private const val TAG = "SelriVioIAMSDK"

        internal var instance: SelriVioIAMSDK? = null
            private set

        fun getInstance(): SelriVioIAMSDK? {
            return instance
        }

        /**
         * The encrypted default product list is not in the project, so none is inserted: the
         * products come from the Firestore down-sync. logoutTitle is for a store sign-out text
         * that no store view here shows.
         */
        fun initSDK(
            context: Context,
            client: IAMClient,
            callback: IAMClientCallback,
            uid: String?,
            logoutTitle: String
        ) {
            IAMLoggingHelper.log(TAG, "initSDK: $client")
            val sdk = SelriVioIAMSDK(context.applicationContext, callback, uid)
            instance = sdk
            IAMSDKDatabase.open(sdk.appContext)
            IAMHelperService.insertDefaultIamProductList(sdk.appContext, "")
            sdk.iamGoogleService = IAMGoogleService(sdk.appContext)
            if (uid != null) {
                sdk.syncUserWalletAndPurchases(true)
                sdk.externalScope.launch {
                    IAMHelperService.logUserDataOnServer(uid)
                    IAMFirebaseRemoteDB.checkAndHitMultipleWalletAlarm(uid)
                }
            }
            IAMGoogleAnalytics.setRemoveAdsProperty(sdk.isRemoveAdsPurchased())
        }
    }
}
