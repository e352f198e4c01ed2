package settings

import android.content.Context
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.setting.SettingStatus
import com.selrivio.tigerandgoats.model.setting.SettingType
import prefs.PreferenceStore
import java.util.Calendar

/**
 * The player's settings (sound, vibration), reward points with their daily grant, the points an
 * online result earns, and the search depth per difficulty.
 */
object AgentSettings {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    private const val REWARD_POINTS = "PREF_REWARD_POINTS"
    // Read by HomeActivity's reward popup to count down to the next grant.
    private const val REWARD_POINTS_ADD_TIME = "PREF_REWARD_POINTS_ADD_TIME"
    private const val LAST_PLAYED_TIME = "PREF_LAST_ONLINE_PLAYED_TIME"
    // Read by LorneZoManager's promotion and rate-popup gates.
    private const val FIRST_APP_OPEN_TIME = "PREF_FIRST_APP_OPEN_TIME"
    private const val PLAY_DAYS_COUNT = "PREF_USER_PLAY_DAYS_COUNT"
    private const val LAST_PLAY_DAY = "PREF_LAST_PLAY_DAY"

    private fun settingKey(type: SettingType) = "PREF_SETTING_${type.name}"

    /** Settings start ON; the first open of the app is recorded once. */
    fun initSettings(context: Context) {
        for (type in SettingType.values()) {
            if (PreferenceStore.getString(context, settingKey(type)) == null) {
                setSettingStatus(context, type, SettingStatus.ON)
            }
        }
        if (PreferenceStore.getLong(context, FIRST_APP_OPEN_TIME) == 0L) {
            PreferenceStore.putLong(context, FIRST_APP_OPEN_TIME, System.currentTimeMillis())
        }
    }

    /** Counts each calendar day the app is opened on. */
    fun countPlayDay(context: Context) {
        val today = Calendar.getInstance().run { get(Calendar.YEAR) * 1000 + get(Calendar.DAY_OF_YEAR) }
        if (PreferenceStore.getInt(context, LAST_PLAY_DAY) != today) {
            PreferenceStore.putInt(context, LAST_PLAY_DAY, today)
            PreferenceStore.putInt(context, PLAY_DAYS_COUNT, PreferenceStore.getInt(context, PLAY_DAYS_COUNT) + 1)
        }
    }

    /**
     * Grants the daily reward points once 24 hours have passed since the last grant, up to the
     * remote maximum, and records the time of the grant.
     */
    fun grantDailyReward(context: Context) {
        val now = System.currentTimeMillis()
        if (now - PreferenceStore.getLong(context, REWARD_POINTS_ADD_TIME) < DAY_MILLIS) return
        val points = getRewardPoints(context)
        val max = RemoteConfigHelper.maxRewardPoints.toInt()
        if (points >= max) return
        PreferenceStore.putInt(context, REWARD_POINTS, minOf(points + RemoteConfigHelper.dailyRewardPoints.toInt(), max))
        PreferenceStore.putLong(context, REWARD_POINTS_ADD_TIME, now)
    }

    fun getSetting(context: Context, type: SettingType): SettingStatus =
        SettingStatus.valueOf(PreferenceStore.getString(context, settingKey(type)) ?: SettingStatus.ON.name)

    fun setSettingStatus(context: Context, type: SettingType, status: SettingStatus) {
        PreferenceStore.putString(context, settingKey(type), status.name)
    }

    fun getRewardPoints(context: Context): Int = PreferenceStore.getInt(context, REWARD_POINTS)

    /** Points may be negative: an undo spends one. */
    fun addRewardPoints(context: Context, points: Int) {
        PreferenceStore.putInt(context, REWARD_POINTS, getRewardPoints(context) + points)
    }

    /** Points given for signing in. */
    fun addPoints(context: Context, points: Number) = addRewardPoints(context, points.toInt())

    /** Epoch millis of the last online game, 0 for never. */
    fun getLastPlayedTime(context: Context): Long = PreferenceStore.getLong(context, LAST_PLAYED_TIME)

    fun setLastPlayedTime(context: Context, time: Long) = PreferenceStore.putLong(context, LAST_PLAYED_TIME, time)

    /** The signed-out user's online data is dropped. */
    fun clearUserData(context: Context) {
        PreferenceStore.putLong(context, LAST_PLAYED_TIME, 0L)
    }

    /**
     * Points an online result earns against an opponent with [opponentScore]: a win earns the
     * margin plus the remote percentage of the opponent's score (held within the remote minimum
     * and maximum), a draw half of that, anything else nothing.
     */
    fun calculateScore(result: GameResult, opponentScore: Int): Int {
        val counted = opponentScore.coerceIn(
            RemoteConfigHelper.getInt("online_mode_min_points"),
            RemoteConfigHelper.getInt("online_mode_max_points")
        )
        val winPoints = RemoteConfigHelper.getInt("online_mode_margin_points") +
            counted * RemoteConfigHelper.getInt("online_mode_percentage_opponent") / 100
        return when (result) {
            GameResult.PLAYER_ONE_WON -> winPoints
            GameResult.DRAW -> winPoints / 2
            else -> 0
        }
    }

    /** Search depth of the computer player for difficulty 1 (easy), 2 (medium) or 3 (hard). */
    fun searchDepth(difficulty: Int): Int = RemoteConfigHelper.getInt(
        when (difficulty) {
            1 -> "max_depth_easy_mode"
            2 -> "max_depth_medium_mode"
            else -> "max_depth_hard_mode"
        }
    )
}
