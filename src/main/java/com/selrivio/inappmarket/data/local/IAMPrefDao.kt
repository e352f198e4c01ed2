/*
 * Reads and writes typed values in one private SharedPreferences file, and holds the key names
 * callers pass in. Each call fetches the file from the given Context. Saves use apply, which
 * updates the in-memory copy at once and writes to disk in the background. Reads return a fixed
 * default when a key is missing: null for strings, 0 for numbers, and false or the given default
 * for booleans.
 */
package com.selrivio.inappmarket.data.local

import android.content.Context

object IAMPrefDao {

    /**
     * Every key shares this single file, so the key strings below must stay distinct.
     */
    private const val PREFS_FILE_NAME = "IAM_SDK_DATA"

    fun saveStringVal(context: Context, key: String, value: String?) {
        val sharedPref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString(key, value)
        // A getter called right after this sees the new value, even before the disk write
        // finishes.
        editor.apply()
    }

    fun getStringVal(context: Context, key: String): String? {
        val pref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        // Null marks a missing key, and saving a null string removes the key.
        return pref.getString(key, null)
    }

    fun saveBooleanValue(context: Context, key: String, value: Boolean) {
        val sharedPref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * JvmOverloads also gives Java callers a two-argument form that uses false.
     */
    @JvmOverloads
    fun getBooleanValue(context: Context, key: String, defaultValue : Boolean = false): Boolean {
        val pref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        return pref.getBoolean(key, defaultValue)
    }

    fun saveLongVal(context: Context, key: String, value: Long) {
        val sharedPref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLongValue(context: Context, key: String): Long {
        val pref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        // A missing key and a stored 0 both return 0L, so callers cannot tell them apart.
        return pref.getLong(key, 0L)
    }

    fun saveIntVal(context: Context, key: String, value: Int) {
        val sharedPref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getIntValue(context: Context, key: String): Int {
        val pref = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        // As with longs, a missing key and a stored 0 look the same.
        return pref.getInt(key, 0)
    }

    /**
     * The string values are the stored keys, so changing one makes values saved under the old
     * string unreachable.
     */
    const val PREF_IAM_PRODUCT_LAST_DOWN_SYNC_TIME: String = "iam_product_last_down_sync_time"
    const val PREF_DAILY_REWARD_CLAIM_DATE: String = "daily_reward_claim_date"
    const val PREF_LOGIN_REWARD_CLAIMED: String = "login_reward_claimed"
    const val PREF_IS_ONE_TIME_WALLET_SYNC_DONE: String = "is_one_time_wallet_sync_done"
    const val PREF_IS_ONE_TIME_PURCHASE_SYNC_DONE: String = "is_one_time_purchase_sync_done"
    const val PREF_WALLET_DOWN_SYNC_TIME: String = "wallet_down_sync_time"
    const val PREF_PURCHASE_DOWN_SYNC_TIME: String = "purchase_down_sync_time"
    const val PREF_DUPLICATE_WALLET_ALARM_TRIGGERED: String = "duplicate_wallet_alarm_triggered"
    const val PREF_DUPLICATE_WALLET_ALARM_TRIGGERED_DUMMY_KEY: String =
        "duplicate_wallet_alarm_triggered_dummy_key"
    const val PREF_IS_DEFAULT_IAM_PRODUCTS_INSERTED: String = "is_default_iam_products_inserted_v2"
    const val PREF_IS_PURCHASE_INCONSISTENCY_DATA_CLEANUP_REQUIRED: String =
        "is_purchase_inconsistency_data_cleanup_required"
    const val PREF_IS_NEGATIVE_WALLET_CLEANUP_REQUIRED: String =
        "is_negative_wallet_cleanup_required"
    const val PREF_PREFER_LOCAL_WALLET_OVER_REMOTE_WALLET: String =
        "prefer_local_wallet_over_remote_wallet"
    const val PREF_OLD_CURRENCY_MIGRATION_DONE = "old_currency_migration_done"
    const val PREF_POST_LOGIN_WALLET_ENTRY_ID_CORRECTION_DONE: String =
        "pl_wallet_entry_correction_done"
    const val PREF_POST_LOGIN_RECURRING_PURCHASE_HOLDING_ID_CORRECTION_DONE: String =
        "pl_holding_correction_done"
    const val PREF_LOGGING_GEMS_COUNT_SLAB: String =
        "logging_gems_count_slab_v3"
    const val PREF_LOGGING_GEMS_PRODUCT_PURCHASE_COUNT: String = "logging_gems_product_purchase_count"
    const val PREF_LOGGING_INVENTORY_PRODUCT_PURCHASE_COUNT = "logging_inventory_product_purchase_count"
    const val PREF_APP_UPDATE_DONE_DEPRECATED = "app_update_done"
}
