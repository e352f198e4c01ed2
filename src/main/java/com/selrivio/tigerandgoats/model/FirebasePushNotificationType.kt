/*
 * Describes push notification types, each able to parse its JSON extra, check that the parsed data
 * is usable, decide whether to show now, and build the TaskStackBuilder that opens HomeActivity.
 * The calls must run in order: buildExtraData, then isValidationDataAvailable, then
 * isValidNotification and intent, because isValidNotification casts its argument without checking.
 * The last-shown day is kept in preferences under a key built from each type's description.
 */
package com.selrivio.tigerandgoats.model

import android.content.Intent

import androidx.core.app.TaskStackBuilder

import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.view.activity.HomeActivity
import com.google.gson.Gson

import prefs.PreferenceStore

import settings.AgentSettings

import app.util.CalendarUtils
import app.util.ErrorLogger

enum class FirebasePushNotificationType(val id: Int, val description:String) {
    CHASE_BACK(1, "CB") {
        override fun isValidationDataAvailable(data: PushNotificationData?): Boolean {
            return data != null && data is ChaseBackPushNotificationData
            && data.cutOffTime != 0L
        }

        override fun isValidNotification(extras: PushNotificationData): Boolean {
            val lastPlayedOnlineAt = AgentSettings.getLastPlayedTime(SelriVioApplication.instance)
            // Shows when the player has never played online or last played before the cut-off. For
            // example, a cutOffTime of 86400 puts the limit 86,400,000 below todayStartMillis.
            return lastPlayedOnlineAt == 0L
                    || lastPlayedOnlineAt <
                    CalendarUtils.todayStartMillis - (extras as ChaseBackPushNotificationData).cutOffTime * 1000
        }

        override fun intent(extras: PushNotificationData): TaskStackBuilder {
            val taskStackBuilder = TaskStackBuilder.create(SelriVioApplication.instance)
            val intent = Intent(SelriVioApplication.instance, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The notification_id extra is this type's id, 1 for CHASE_BACK.
            intent.putExtra("notification_id", id)
            taskStackBuilder.addNextIntent(intent)
            return taskStackBuilder
        }

        override fun buildExtraData(data: String?): PushNotificationData? {
            // Null or empty input yields null, which isValidationDataAvailable then rejects.
            if (data == null || data.isEmpty())
                return null

            return try {
                Gson().fromJson(data, ChaseBackPushNotificationData::class.java)
            } catch (e: Exception) {
                ErrorLogger.logException(FirebasePushNotification::class.java.simpleName, e)
                null
            }
        }
    },;

    companion object {
        private val types = HashMap<Int, FirebasePushNotificationType>()

        init {
            values().forEach {
                types[it.id] = it
            }
        }

        /**
         * Returns null for unknown ids, unlike Deeplink.valueOf, so callers must handle a missing
         * type.
         */
        fun valueOf(value: Int): FirebasePushNotificationType? {
            return types[value]
        }
    }

    abstract fun isValidationDataAvailable(data: PushNotificationData?): Boolean
    abstract fun isValidNotification(extras: PushNotificationData): Boolean
    abstract fun intent(extras: PushNotificationData):TaskStackBuilder
    abstract fun buildExtraData(data: String?): PushNotificationData?
    fun lastNotificationTime(): Long {
        return PreferenceStore.getLong(
            SelriVioApplication.instance, "last_notification_time_${this.description}")
    }

    /**
     * Stores the start of today, not the current instant, so two notifications on one day record
     * the same value.
     */
    fun saveLastNotificationTime() {
        PreferenceStore.putLong(
            SelriVioApplication.instance, "last_notification_time_${this.description}",
            CalendarUtils.todayStartMillis
        )
    }
}
