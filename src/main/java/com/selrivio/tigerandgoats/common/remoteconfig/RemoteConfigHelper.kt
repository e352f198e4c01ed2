/*
 * Wraps Firebase Remote Config for the game. fetchRemoteConfig applies fetch settings and defaults
 * and starts fetchAndActivate. On success it caches more-games images on a background pool and
 * asks the SDK to reschedule alarms. Typed getters read the current activated values each time:
 * numeric getters treat zero or negative values as unset and fall back to RemoteConfigDefaults,
 * while boolean getters keep whatever the config returns. The variant getters parse JSON arrays of
 * ids into GameVariant values, drop unknown ids and replace an empty result with a fallback.
 */
package com.selrivio.tigerandgoats.common.remoteconfig

import app.ads.AdNetwork
import app.ads.AdType
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.MoreGameHolder
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.util.ErrorLogger
import app.util.ImageLoader
import java.util.LinkedList

object RemoteConfigHelper {
    /**
     * Filled on first access through remoteConfig and then kept for the life of the process.
     */
    private var remoteConfigInstance: FirebaseRemoteConfig? = null

    /**
     * Creates the instance on the first read and returns the stored one after that.
     */
    private val remoteConfig: FirebaseRemoteConfig?
        get() {
            if (remoteConfigInstance == null) {
                remoteConfigInstance = FirebaseRemoteConfig.getInstance()
            }
            return remoteConfigInstance
        }

    /**
     * Keeps the downloads off the fetch completion callback, which Task listeners run on the main
     * thread by default.
     */
    private fun scheduleMoreGameDownloads() {
        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            cacheMoreGameFiles()
        }
    }

    /**
     * Loads only images that are not already cached, so repeated fetches do not download the same
     * url again. Entries with a null url are skipped. An exception stops the remaining downloads
     * and is logged instead of reaching the pool thread.
     */
    private fun cacheMoreGameFiles() {
        try {
            val moreGamesMap = getMoreGamesMap()
            if (moreGamesMap != null && moreGamesMap.isNotEmpty()) {
                for (game in moreGamesMap.values) {
                    if (game.url != null) {
                        ImageLoader.let {
                            if (!it.isBitmapCached(game.url!!)) it.loadBitmap(game.url!!)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
        }
    }

    /**
     * Only a successful fetchAndActivate triggers the caching and the alarm rescheduling. A failed
     * fetch leaves the earlier activated values in place and does nothing else.
     */
    private fun onFetchComplete(task: Task<*>) {
        if (task.isSuccessful) {
            scheduleMoreGameDownloads()
            SelriVioSDK.getInstance().rescheduleAlarms()
        }
    }

    fun fetchRemoteConfig() {
        // With 3600 seconds, fetchAndActivate serves cached values when the last successful fetch
        // is under an hour old. Calling this on every start therefore does not reach the server
        // each time.
        FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build().let { setting ->
            remoteConfig?.let {
                it.setConfigSettingsAsync(setting)
                // The defaults set here are what getValue returns for any key the server does not
                // send.
                it.setDefaultsAsync(
                    SDKRemoteConfigHelper.appendRemoteConfigValues(RemoteConfigDefaults.getDefaults())
                )
                it.fetchAndActivate().addOnCompleteListener{ task ->
                    onFetchComplete(task)
                }
            }
        }
    }

    /**
     * Each of these long settings is read through getLong on every access, so it reflects the
     * values active at that moment.
     */
    val videoRewardPoints: Long
        get() = getLong("video_reward_points")

    val dailyRewardPoints: Long
        get() = getLong("daily_reward_points")

    val maxRewardPoints: Long
        get() = getLong("max_reward_points")

    val showDrawButtonTime: Long
        get() = getLong("show_draw_button_time")

    val maxRewardPointsForHomeLoad: Long
        get() = getLong("max_reward_points_for_home_load")

    /**
     * A value of 0 or below falls back to RemoteConfigDefaults, so the server cannot set a long
     * setting to zero or a negative number. For example, show_draw_button_time sent as 0 yields
     * the local default.
     */
    fun getLong(key: String): Long {
        return remoteConfig?.let { config ->
            config.getValue(key).asLong().let { if (it <= 0) RemoteConfigDefaults.getLong(key) else it }
        } ?: run {
            RemoteConfigDefaults.getLong(key)
        }
    }

    val canShowAdOnStartGame: Boolean
        get() = getBoolean("can_show_ad_on_start_game")

    val startGameAdCutoffCount: Int
        get() = getInt("start_game_ad_cutoff_count")

    /**
     * Reads the value as a long and narrows it with toInt before the check. For example,
     * 3000000000 becomes -1294967296, which is non-positive and so falls back to the default.
     */
    fun getInt(key: String): Int {
        return remoteConfig?.let {
            it.getValue(key).asLong().toInt().let { value -> if (value <= 0) RemoteConfigDefaults.getInt(key) else value }
        } ?: run {
            RemoteConfigDefaults.getInt(key)
        }
    }

    /**
     * The test !(value > 0) is also true for NaN. NaN, zero and negative values therefore all fall
     * back to RemoteConfigDefaults.getInt for the key, converted to Double.
     */
    fun getDouble(key: String): Double {
        return remoteConfig?.let {
            it.getValue(key).asDouble().let { value -> if (!(value > 0)) RemoteConfigDefaults.getInt(key).toDouble() else value }
        } ?: run {
            RemoteConfigDefaults.getInt(key).toDouble()
        }
    }

    /**
     * The value has no fallback: a remote false stays false. RemoteConfigDefaults.getBoolean is
     * used only when remoteConfig is null.
     */
    fun getBoolean(key: String): Boolean {
        return remoteConfig?.let {
            it.getValue(key).asBoolean()
        } ?: run {
            RemoteConfigDefaults.getBoolean(key)
        }
    }

    /**
     * The monetization values all go through getInt, so a zero or negative remote value uses the
     * local default.
     */
    val monetizationScoreDecreaseFactor: Int
        get() = getInt("monetization_score_decrease_factor")

    val monetizationScoreIncreaseFactor: Int
        get() = getInt("monetization_score_increase_factor")

    val initialMonetizationScore: Int
        get() = getInt("initial_monetization_score")

    val lowMonetizationScore: Int
        get() = getInt("low_monetization_score")

    val mediumMonetizationScore: Int
        get() = getInt("medium_monetization_score")

    val lowMonetizationShowSessionCount: Int
        get() = getInt("low_monetization_show_session_count")

    val mediumMonetizationShowSessionCount: Int
        get() = getInt("medium_monetization_show_session_count")

    val highMonetizationShowSessionCount: Int
        get() = getInt("high_monetization_show_session_count")

    /**
     * more_games is a JSON object whose string keys Gson converts to Int, so {"3": {...}} yields
     * the key 3. An empty string gives null. A parse error is logged and also gives null.
     */
    fun getMoreGamesMap(): MutableMap<Int, MoreGameHolder>? {
        return try {
            val s = remoteConfig!!.getValue("more_games").asString()
            if (!s.isNullOrEmpty()) {
                return Gson().fromJson(
                    s,
                    object : TypeToken<Map<Int, MoreGameHolder>>() {}.type
                )
            }
            null
        } catch (e: Exception) {
            ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
            null
        }
    }

    /**
     * Same contract as getMoreGamesMap, but for a JSON array of ints such as [3,1,2]. Empty or
     * invalid text yields null.
     */
    fun getMoreGamesOrder(): List<Int>? {
        return try {
            val s = remoteConfig!!.getValue("more_games_order").asString()
            if (!s.isNullOrEmpty()) {
                return Gson().fromJson(
                    s, object : TypeToken<List<Int>>() {}.type
                )
            }
            return null
        } catch (e: Exception) {
            ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
            null
        }
    }

    val isAdmobConsentGatheringEnabled: Boolean
        get() = getBoolean("is_admob_consent_gathering_enabled")

    val isAdConsentOfferRemoveAds: Boolean
        get() = getBoolean("ad_consent_offer_remove_ads")

    val isAdConsentOfferRevokeConsent: Boolean
        get() = getBoolean("ad_consent_offer_revoke_consent")

    val adConsentConfCutoffTime: Long
        get() = getLong("ad_consent_conf_cutoff_time")

    val checkAdmobCanRequestFlag: Boolean
        get() = getBoolean("check_admob_can_request_flag")

    /**
     * Each ad type and network pair reads its own retry key through getInt, so a missing or
     * non-positive value uses the local default. Banner and app-open ads ignore adSource, and any
     * other ad type gives 0.
     */
    fun getAdRetryMaxCount(adType: AdType, adSource: AdNetwork): Int {
        return when (adType) {
            AdType.INTERSTITIAL -> when (adSource) {
                AdNetwork.ADMOB -> getInt("am_interstitial_ad_retry_max_count")
                AdNetwork.IRON_SOURCE -> getInt("is_interstitial_ad_retry_max_count")
            }

            AdType.REWARD -> when (adSource) {
                AdNetwork.ADMOB -> getInt("am_reward_ad_retry_max_count")
                AdNetwork.IRON_SOURCE -> getInt("is_reward_ad_retry_max_count")
            }

            AdType.BANNER -> getInt("am_banner_ad_retry_max_count")
            AdType.APP_OPEN -> getInt("am_app_open_ad_retry_max_count")
            else -> 0
        }
    }

    /**
     * Ids with no matching GameVariant are dropped. When nothing valid remains, the SDK client's
     * default variant is used, and its !! throws if that id has no GameVariant. A new list is
     * built on each read.
     */
    val onlineVariants: LinkedList<GameVariant>
        get() {
            val s = remoteConfig!!.getValue("online_variants").asString()
            val list = LinkedList<GameVariant>()
            if (!s.isNullOrEmpty()) {
                // A null result from fromJson throws here, and nothing in this getter catches it.
                val variantIds = Gson().fromJson<List<Int>>(
                    s, object : TypeToken<List<Int>>() {}.type
                )!!
                if (variantIds.isNotEmpty()) {
                    for (variant in variantIds) {
                        GameVariant.valueOf(variant)?.let {
                            list.add(it)
                        }
                    }
                }
            }
            if (list.isEmpty()) {
                list.add(
                    GameVariant
                        .valueOf(
                            SelriVioSDK.getInstance().client.defaultGameVariant()
                        )!!
                )
            }
            return list
        }

    /**
     * Parses the same way as onlineVariants, but an empty result falls back to every GameVariant
     * instead of the client default.
     */
    val localPlayVariants: LinkedList<GameVariant>
        get() {
            val s = remoteConfig!!.getValue("play_local_variants").asString()
            val list = LinkedList<GameVariant>()
            if (!s.isNullOrEmpty()) {
                val variantIds = Gson().fromJson<List<Int>>(s, object : TypeToken<List<Int>>() {}.type)!!
                if (variantIds.isNotEmpty()) {
                    for (variant in variantIds) {
                        GameVariant.valueOf(variant)?.let {
                            list.add(it)
                        }
                    }
                }
            }
            if (list.isEmpty()) {
                list.addAll(GameVariant.values())
            }
            return list
        }

    /**
     * Same parsing and default-variant fallback as onlineVariants, read from
     * play_with_friends_variants.
     */
    val playWithFriendsVariants: LinkedList<GameVariant>
        get() {
            val s = remoteConfig!!.getValue("play_with_friends_variants").asString()
            val list = LinkedList<GameVariant>()
            if (!s.isNullOrEmpty()) {
                val variantIds = Gson().fromJson<List<Int>>(s, object : TypeToken<List<Int>>() {}.type)!!
                if (variantIds.isNotEmpty()) {
                    for (variant in variantIds) {
                        GameVariant.valueOf(variant)?.let {
                            list.add(it)
                        }
                    }
                }
            }
            if (list.isEmpty()) {
                list.add(
                    GameVariant
                        .valueOf(
                            SelriVioSDK.getInstance().client.defaultGameVariant()
                        )!!
                )
            }
            return list
        }

    val isAdmobResetConsentIfDisabled: Boolean
        get() = getBoolean("is_admob_reset_consent_if_disabled")

    val isAmAppOpenAdWaitForLoad: Boolean
        get() = getBoolean("am_app_open_ad_wait_for_load")

    /**
     * Read through getBoolean like the other flags here, so a false sent by the server is kept as
     * is.
     */
    val canShowAppOpenAd: Boolean
        get() = getBoolean("can_show_app_open_ad")

    val canShowAdaptiveBannerAd: Boolean
        get() = getBoolean("can_show_adaptive_banner_ad")
}
