/*
 * Keeps a fixed table of fallback values for remote config keys, filled once when the object is
 * first used, and reads them back by key with a typed cast. Values are stored as Int, Boolean or
 * String. Each typed getter casts the stored object, so the getter a caller uses must match the
 * type put in the init block. getDefaults hands out the live map itself.
 */
package com.selrivio.tigerandgoats.common.remoteconfig

object RemoteConfigDefaults {
    /**
     * Keys map to boxed values; only the init block writes here, unless a caller changes the map
     * returned by getDefaults.
     */
    private val defaults = HashMap<String, Any>()

    init {
        defaults["online_mode_min_points"] = 1000
        defaults["online_mode_percentage_opponent"] = 0
        defaults["online_mode_max_points"] = 5000
        defaults["online_mode_margin_points"] = 50

        defaults["max_depth_easy_mode"] = 2
        defaults["max_depth_medium_mode"] = 4
        defaults["max_depth_hard_mode"] = 4

        defaults["more_games"] = ""
        defaults["more_games_order"] = ""

        defaults["rate_popup_online_points"] = 3000
        defaults["rate_popup_single_player_wins"] = 3

        defaults["daily_reward_points"] = 3
        defaults["video_reward_points"] = 5
        defaults["max_reward_points_for_home_load"] = 3
        defaults["max_reward_points"] = 9

        defaults["show_ad_on_exit"] = true
        defaults["draw_move_count"] = 100

        defaults["draw_move_count_new"] = 32
        defaults["show_draw_button_time"] = 180000

        // Variant lists are held as bracketed, comma-separated text, so readers must parse them;
        // no getter here returns a String.
        defaults["online_variants"] = "[2]"
        defaults["play_with_friends_variants"] = "[1,2,3]"
        defaults["play_local_variants"] = "[1,2,3]"

        defaults["can_show_adaptive_banner_ad"] = true

        defaults["current_primary_ad_source"] = 1
        defaults["current_secondary_ad_source"] = -1

        defaults["is_admob_consent_gathering_enabled"] = false
        defaults["is_admob_reset_consent_if_disabled"] = false
        defaults["check_admob_can_request_flag"] = false
        defaults["ad_consent_conf_cutoff_time"] = 3600000
        defaults["ad_consent_offer_remove_ads"] = false
        defaults["ad_consent_offer_revoke_consent"] = true

        defaults["can_show_ad_on_start_game"] = true
        defaults["start_game_ad_cutoff_count"] = 1
        defaults["can_show_app_open_ad"] = true
        defaults["am_interstitial_ad_retry_max_count"] = 3
        defaults["is_interstitial_ad_retry_max_count"] = 2
        defaults["am_reward_ad_retry_max_count"] = 2
        defaults["is_reward_ad_retry_max_count"] = 2
        defaults["am_banner_ad_retry_max_count"] = 3
        defaults["am_app_open_ad_retry_max_count"] = 2
        defaults["am_app_open_ad_wait_for_load"] = false
        defaults["low_monetization_score"] = 2
        defaults["medium_monetization_score"] = 5
        defaults["initial_monetization_score"] = 2
        defaults["monetization_score_decrease_factor"] = 1
        defaults["monetization_score_increase_factor"] = 1
        defaults["low_monetization_show_session_count"] = 0
        defaults["medium_monetization_show_session_count"] = 1
        defaults["high_monetization_show_session_count"] = 2
    }

    private fun lookup(key: String): Any? {
        return defaults[key]
    }

    /**
     * Throws if the key is missing or holds a non-Boolean, since the cast has no fallback.
     */
    fun getBoolean(key: String): Boolean {
        return lookup(key) as Boolean
    }

    /**
     * Same rule as getBoolean: an absent key or a non-Int value makes the cast throw.
     */
    fun getInt(key: String): Int {
        return lookup(key) as Int
    }

    // Long values are stored as Int defaults
    fun getLong(key: String): Long {
        // An entry stored as a Long would fail this cast; only Int entries convert.
        return (lookup(key) as Int).toLong()
    }

    /**
     * Returns the same map object, not a copy, so a caller's changes alter what every getter
     * returns.
     */
    fun getDefaults(): MutableMap<String, Any> {
        return defaults
    }
}
