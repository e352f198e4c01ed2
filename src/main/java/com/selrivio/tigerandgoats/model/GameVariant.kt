/*
 * Defines three rule variants, each with its starting piece counts for tigers and goats and a
 * goatsToCapture value. Every per-variant setting is stored in PreferenceStore under a key ending
 * with the variant's key suffix: single-player win, lose and draw counts, difficulty level, chosen
 * side and a JSON-serialized saved game. The no-argument stat methods first read the stored side
 * and difficulty, then build the same key format that the three-argument getters use. The
 * companion maps ids back to variants, stores the globally selected variant and picks a variant
 * list by game mode.
 */
package com.selrivio.tigerandgoats.model

import android.content.Context
import app.resource.StringRes
import app.theme.AppTheme
import prefs.PreferenceStore
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import json.JsonSerializer
import java.util.LinkedList

/**
 * id is the value stored under PREF_GAME_VARIANT and looked up by valueOf; key is appended to
 * every preference key so each variant keeps separate settings and stats.
 */
enum class GameVariant(private val id: Int, private val key: String) {
    VARIANT_ONE(1, "_variant_one") {
        override fun displayName(): String {
            return SelriVioApplication.instance.resources.getString(StringRes.variantOne)
        }

        override fun icon(): Int {
            return AppTheme.currentTheme.getVariantIcon(this)
        }

        // Tigers begin fully on the board and goats fully in hand: 4 placed tigers and 20 unplaced
        // goats here.
        override fun initialPlacedPieceCount(playerType: PlayerType): Int {
            return if (playerType == PlayerType.TIGER) {
                4
            } else {
                0
            }
        }

        override fun initialUnplacedPieceCount(playerType: PlayerType): Int {
            return if (playerType == PlayerType.TIGER) {
                0
            } else {
                20
            }
        }

        override fun goatsToCapture(): Int {
            return 5
        }
    },
    VARIANT_TWO(2, "_variant_two") {
        override fun displayName(): String {
            return SelriVioApplication.instance.resources.getString(StringRes.variantTwo)
        }

        override fun icon(): Int {
            return AppTheme.currentTheme.getVariantIcon(this)
        }

        // Same layout as VARIANT_ONE with smaller numbers: 3 placed tigers and 15 goats in hand.
        override fun initialPlacedPieceCount(playerType: PlayerType): Int {
            return if (playerType == PlayerType.TIGER) {
                3
            } else {
                0
            }
        }

        override fun initialUnplacedPieceCount(playerType: PlayerType): Int {
            return if (playerType == PlayerType.TIGER) {
                0
            } else {
                15
            }
        }

        override fun goatsToCapture(): Int {
            return 5
        }
    },
    VARIANT_THREE(3, "_variant_three") {
        override fun displayName(): String {
            return SelriVioApplication.instance.resources.getString(StringRes.variantThree)
        }

        override fun icon(): Int {
            return AppTheme.currentTheme.getVariantIcon(this)
        }

        // The smallest setup: 1 tiger on the board, 5 goats in hand and a goatsToCapture value of
        // 2.
        override fun initialPlacedPieceCount(playerType: PlayerType): Int {
            return if (playerType == PlayerType.TIGER) {
                1
            } else {
                0
            }
        }

        override fun initialUnplacedPieceCount(playerType: PlayerType): Int {
            return if (playerType == PlayerType.TIGER) {
                0
            } else {
                5
            }
        }

        override fun goatsToCapture(): Int {
            return 2
        }
    };

    abstract fun initialPlacedPieceCount(playerType: PlayerType): Int
    abstract fun initialUnplacedPieceCount(playerType: PlayerType): Int
    abstract fun goatsToCapture(): Int
    abstract fun displayName(): String
    abstract fun icon(): Int

    /**
     * Reports stats for the currently stored side and difficulty, so changing either one switches
     * which counter this reads.
     */
    fun getPlayerDrawCount(context: Context): Int {
        return getPlayerDrawCount(
            context,
            playerType(),
            singlePlayerDifficulty()
        )
    }

    fun getPlayerWinCount(context: Context): Int {
        return getPlayerWinCount(
            context,
            playerType(),
            singlePlayerDifficulty()
        )
    }

    fun getPlayerLoseCount(context: Context): Int {
        return getPlayerLoseCount(
            context,
            playerType(),
            singlePlayerDifficulty()
        )
    }

    /**
     * Sums wins for both sides over difficulty levels 1 to 3 only; wins stored under any other
     * level are not counted.
     */
    fun totalWinCount(context: Context): Int {
        var total = 0
        total += getPlayerWinCount(
            context,
            PlayerType.TIGER,
            1
        )
        total += getPlayerWinCount(
            context,
            PlayerType.GOAT,
            1
        )
        total += getPlayerWinCount(
            context,
            PlayerType.TIGER,
            2
        )
        total += getPlayerWinCount(
            context,
            PlayerType.GOAT,
            2
        )
        total += getPlayerWinCount(
            context,
            PlayerType.TIGER,
            3
        )
        total += getPlayerWinCount(
            context,
            PlayerType.GOAT,
            3
        )
        return total
    }

    /**
     * Read-then-write increment whose key must match getPlayerWinCount's format, e.g. VARIANT_TWO,
     * GOAT, level 3 gives "PREF_SINGLE_PLAYER_WIN_COUNT_variant_two_2_3".
     */
    fun increasePlayerWinCount(context: Context) {
        val preferenceKey = "PREF_SINGLE_PLAYER_WIN_COUNT${key}_" +
                "${playerType().id()}_${singlePlayerDifficulty()}"
        PreferenceStore.putInt(context, preferenceKey, getPlayerWinCount(context) + 1)
    }

    fun increasePlayerLoseCount(context: Context) {
        val preferenceKey = "PREF_SINGLE_PLAYER_LOSE_COUNT${key}_" +
                "${playerType().id()}_${singlePlayerDifficulty()}"
        PreferenceStore.putInt(context, preferenceKey, getPlayerLoseCount(context) + 1)
    }

    fun increasePlayerDrawCount(context: Context) {
        val preferenceKey = "PREF_SINGLE_PLAYER_DRAW_COUNT${key}_" +
                "${playerType().id()}_${singlePlayerDifficulty()}"
        PreferenceStore.putInt(context, preferenceKey, getPlayerDrawCount(context) + 1)
    }

    /**
     * Returns 0 when no count has been stored yet for that side and level.
     */
    fun getPlayerWinCount(context: Context, playerType: PlayerType, difficulty: Int): Int {
        return PreferenceStore.getInt(
            context,
            "PREF_SINGLE_PLAYER_WIN_COUNT${key}_${playerType.id()}_${difficulty}",
            0
        )
    }

    fun getPlayerLoseCount(context: Context, playerType: PlayerType, difficulty: Int): Int {
        return PreferenceStore.getInt(
            context,
            "PREF_SINGLE_PLAYER_LOSE_COUNT${key}_${playerType.id()}_${difficulty}",
            0
        )
    }

    fun getPlayerDrawCount(context: Context, playerType: PlayerType, difficulty: Int): Int {
        return PreferenceStore.getInt(
            context,
            "PREF_SINGLE_PLAYER_DRAW_COUNT${key}_${playerType.id()}_${difficulty}",
            0
        )
    }

    /**
     * Stores any int without checking its range; totalWinCount only counts levels 1 to 3.
     */
    fun setSinglePlayerDifficulty(context: Context, level: Int) {
        PreferenceStore.putInt(context, "PREF_SINGLE_PLAYER_DIFFICULTY_LEVEL$key", level)
    }

    /**
     * Defaults to level 1 when unset and reads through the application context rather than a
     * caller's context.
     */
    fun singlePlayerDifficulty(): Int {
        return PreferenceStore.getInt(
            SelriVioApplication.instance.applicationContext,
            "PREF_SINGLE_PLAYER_DIFFICULTY_LEVEL$key",
            1
        )
    }

    fun id(): Int {
        return id
    }

    fun key(): String {
        return key
    }

    /**
     * The key combines difficulty and variant, e.g. level 2 on VARIANT_ONE reads
     * "PREF_SAVED_GAME_STATE_2_variant_one". A missing or blank value returns null without
     * parsing, and unlike isPendingGame the parsed data is not checked with isValid.
     */
    fun loadSavedGameState(context: Context, difficulty: Int): GameData? {
        val serializedData = PreferenceStore.getString(context,
            "PREF_SAVED_GAME_STATE_${difficulty}$key")
        return if (!serializedData.isNullOrBlank()) {
            JsonSerializer().fromJson(serializedData, GameData::class.java)
        } else {
            null
        }
    }

    fun saveGameState(context: Context, difficulty: Int, gameData: GameData) {
        PreferenceStore.putString(context,
            "PREF_SAVED_GAME_STATE_${difficulty}$key", JsonSerializer().toJson(gameData))
    }

    /**
     * Writes null rather than deleting the key; loadSavedGameState and isPendingGame both treat a
     * null or blank value as no saved game.
     */
    fun deleteGameState(context: Context, difficulty: Int) {
        PreferenceStore.putString(context,
            "PREF_SAVED_GAME_STATE_${difficulty}$key", null)
    }

    /**
     * A save counts as pending only if it parses and gameData.isValid accepts it for this variant.
     */
    fun isPendingGame(context: Context, difficulty: Int): Boolean {
        val serializedData = PreferenceStore.getString(context,
            "PREF_SAVED_GAME_STATE_${difficulty}$key")
        return if (!serializedData.isNullOrBlank()) {
            val gameData: GameData? = JsonSerializer().fromJson(serializedData, GameData::class.java)
            gameData != null && gameData.isValid(this)
        } else {
            false
        }
    }

    fun setPlayerType(context: Context, playerType: PlayerType) {
        PreferenceStore.putInt(context, "PREF_SELECTED_PLAYER_TYPE$key", playerType.id())
    }

    /**
     * Falls back to TIGER when nothing is stored or the stored id matches no PlayerType; a stored
     * -1 still returns NONE.
     */
    fun playerType(): PlayerType {
        return PlayerType.valueOf(PreferenceStore
            .getInt(SelriVioApplication.instance.applicationContext,
                "PREF_SELECTED_PLAYER_TYPE$key", PlayerType.TIGER.id())) ?: PlayerType.TIGER
    }


    companion object {
        /**
         * Filled once in the companion init from values(); valueOf returns null for any id other
         * than 1, 2 or 3.
         */
        private val variants: HashMap<Int, GameVariant> = HashMap()

        /**
         * Defaults to VARIANT_TWO; the !! throws if the stored id matches no variant.
         */
        fun selectedGameVariant(): GameVariant {
            return valueOf(PreferenceStore.getInt(
                SelriVioApplication.instance.applicationContext,
                "PREF_GAME_VARIANT", VARIANT_TWO.id())
            )!!
        }

        fun setSelectedGameVariant(gameVariant: GameVariant) {
            PreferenceStore.putInt(SelriVioApplication.instance,
                "PREF_GAME_VARIANT", gameVariant.id())
        }

        fun valueOf(value: Int): GameVariant? = variants[value]

        init {
            for (value in values()) variants[value.id] = value
        }

        /**
         * Mode 4 returns playWithFriendsVariants and mode 5 returns onlineVariants; every other
         * mode value falls through to localPlayVariants.
         */
        fun gameVariants(gameMode: Int): LinkedList<GameVariant> {
            return when (gameMode) {
                4 -> {
                    RemoteConfigHelper.playWithFriendsVariants
                }
                5 -> {
                    RemoteConfigHelper.onlineVariants
                }
                else -> RemoteConfigHelper.localPlayVariants
            }
        }
    }
}
