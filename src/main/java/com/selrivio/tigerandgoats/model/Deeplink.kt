/*
 * Maps deep link names and numeric ids to entries that each build a TaskStackBuilder holding one
 * intent for HomeActivity. parseOptions turns a URI's query string into a Bundle of string extras.
 * parseDeeplink picks the entry whose description equals a path and copies such a bundle into its
 * intent, along with the notification id. Lookups by id go through a table filled once in the
 * companion's init.
 */
package com.selrivio.tigerandgoats.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.app.TaskStackBuilder

import com.selrivio.sdk.utils.SDKUiUtils
import com.selrivio.tigerandgoats.view.activity.HomeActivity

/**
 * id is the key for valueOf(Int); description is the exact path text that parseDeeplink matches.
 */
enum class Deeplink(private val id: Int, private val description:String) {
    INVITATION_INBOX(1, "onlineinvite") {
        override fun intent(context: Context, bundle: Bundle, notificationId: Int): TaskStackBuilder {
            val taskStackBuilder = TaskStackBuilder.create(context)
            val intent = Intent(context, HomeActivity::class.java)
            // Bundle extras go in first, so the fixed keys written after them replace any query
            // values with the same name.
            if(!bundle.isEmpty){
                intent.putExtras(bundle)
            }
            // The deeplink extra is 1 here and 2 in SHARED_ROOM, which tells the two intents
            // apart; it is not the entry id, since SHARED_ROOM has id 3. DASHBOARD sets no
            // deeplink extra.
            intent.putExtra("deeplink", 1)
            intent.putExtra("notification_id", notificationId)
            taskStackBuilder.addNextIntent(intent)
            return taskStackBuilder
        }

    },
    DASHBOARD(2, "dashboard") {
        override fun intent(context: Context, bundle: Bundle, notificationId: Int): TaskStackBuilder {
            val taskStackBuilder = TaskStackBuilder.create(context)
            val intent = Intent(context, HomeActivity::class.java)
            // Only DASHBOARD adds CLEAR_TOP and NEW_TASK, so an existing HomeActivity on the stack
            // is brought forward and the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if(!bundle.isEmpty){
                intent.putExtras(bundle)
            }
            intent.putExtra("notification_id", notificationId)
            taskStackBuilder.addNextIntent(intent)
            return taskStackBuilder
        }

    },
    SHARED_ROOM(3, "join") {
        override fun intent(context: Context, bundle: Bundle, notificationId: Int): TaskStackBuilder {
            val taskStackBuilder = TaskStackBuilder.create(context)
            val intent = Intent(context, HomeActivity::class.java)
            if(!bundle.isEmpty){
                intent.putExtras(bundle)
            }
            intent.putExtra("deeplink", 2)
            intent.putExtra("notification_id", notificationId)
            taskStackBuilder.addNextIntent(intent)
            return taskStackBuilder
        }

    },;

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    companion object {
        private val deeplinks = HashMap<Int, Deeplink>()

        /**
         * Built once when the companion loads; if two entries shared an id, the later one in
         * declaration order would win.
         */
        init {
            values().forEach {
                deeplinks[it.id] = it
            }
        }

        fun valueOf(value: Int): Deeplink {
            // An id with no entry makes !! throw instead of returning null, unlike
            // FirebasePushNotificationType.valueOf.
            return deeplinks[value]!!
        }

        /**
         * Example: "a=1&b=x%20y&a=2" gives {a="1", b="x y"}. Text after a second "=" is dropped,
         * so "k=a=b" gives k="a"; a key without "=" gets an empty value.
         */
        private fun getQueryParameters(uri: Uri): Map<String, String> {
            val keyValues = mutableMapOf<String, String>()

            // The raw encoded query is split before decoding, so an escaped & or = inside a value,
            // such as %26, stays part of that value. A null or empty query yields an empty map.
            uri.encodedQuery?.takeIf { !SDKUiUtils.isEmpty(it) }?.let {
                val queryParts = it.split("&")

                queryParts.forEach { entry ->
                    val keyValue = entry.split("=")
                    val key = if (keyValue.isNotEmpty()) Uri.decode(keyValue[0]) else null
                    val value = if (keyValue.size >= 2) Uri.decode(keyValue[1]) else ""

                    // The first occurrence of a key wins
                    if (SDKUiUtils.isNotEmpty(key) && keyValues[key] == null) {
                        keyValues[key!!] = value!!
                    }
                }
            }

            return keyValues
        }

        fun parseDeeplink(context: Context, path:String, bundle: Bundle, notificationId: Int):TaskStackBuilder?{
            // Matching is exact and case-sensitive: "join" selects SHARED_ROOM, while "Join" or an
            // unknown path returns null.
            values().forEach {
                if(path == it.description){
                    return it.intent(context, bundle, notificationId)
                }
            }

            return null
        }

        fun parseOptions(uri: Uri?): Bundle {
            val options = Bundle()

            val pairs: Map<String, String>? = uri?.let { getQueryParameters(it) }

            // A null uri gives an empty Bundle rather than null, so callers can always pass the
            // result on.
            if (pairs == null)
                return options

            // Each value goes in as a String, so "a=1" becomes getString("a") == "1", not an int.
            pairs.keys.forEach { key ->
                options.putString(key, pairs[key])
            }

            return options
        }
    }

    abstract fun intent(context: Context, bundle: Bundle, notificationId:Int):TaskStackBuilder

}
