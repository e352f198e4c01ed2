/*
 * Runs the pre-game screen where the player picks a board variant and, for single-player mode, a
 * side (tiger or goat) and a difficulty, then launches or returns from the game flow. The game
 * mode comes from an intent extra and decides which sections are visible and what the start button
 * does. Each choice is saved right away through GameVariant before the UI refreshes: variant, side
 * and difficulty. onResume re-reads the stored variant and redraws, and the refresh chain runs
 * selectVariant, then updatePlayerTypeUi, then selectDifficulty. So the difficulty radios and
 * win/draw/lose counts are rebuilt whenever the variant or side changes. The start button may show
 * an interstitial first and only moves on after it closes, or at once when none is shown.
 */
package com.selrivio.tigerandgoats.view.activity

import interstitial.AdClosedListener
import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.PlayerType
import databinding.DifficultySelectionBinding
import prefs.PreferenceStore
import app.resource.IdRes
import app.theme.AppTheme
import ui.ClickFeedback

/**
 * Handles every option and start click through the one onClick, which matches on the view id.
 */
class DifficultySelectionActivity : AdBaseActivity(), View.OnClickListener {
    /**
     * Inflated in onCreate; any member touching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DifficultySelectionBinding
    /**
     * Holds 0 until selectDifficulty runs, which happens from the onResume refresh before any
     * click, so the start path sees the stored level of 1, 2 or 3.
     */
    private var difficulty: Int = 0
    /**
     * Mirrors the persisted variant; selectVariant keeps the field and the stored value in step.
     */
    private var selectedVariant: GameVariant = GameVariant.VARIANT_TWO
    // 1 = single player, 2 = multiplayer, other modes return to the caller
    private var gameMode: Int = 1
    /**
     * In single-player mode this is reloaded from the variant's saved side whenever a variant is
     * selected.
     */
    private var playerType: PlayerType = PlayerType.TIGER

    /**
     * Returns the loader view from the included app-open ad layout; it needs binding, so it is
     * only valid after onCreate has inflated the layout.
     */
    override fun getAppOpenAdView(): View =
        binding.appOpenAdLayout.appopenAdLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait is requested before super.onCreate so the activity starts in that orientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = DifficultySelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.logScreen("DifficultySelectionActivity")

        // A missing extra falls back to 1, so a plain launch behaves as single player.
        gameMode = intent.getIntExtra(gameModeExtraKey, 1)
        adManager().showBanner(this, binding.bannerAdContainer)

        selectedVariant = GameVariant.selectedGameVariant()
        // The list index below assumes the mode offers at least one variant; an empty list would
        // throw IndexOutOfBoundsException.
        val availableVariants = GameVariant.gameVariants(gameMode)
        // A stored variant that this mode does not offer is replaced in storage by the mode's
        // first variant. The field and playerType still come from the old value here, and only the
        // onResume re-read picks up the replacement.
        if (!availableVariants.contains(selectedVariant)) {
            GameVariant.setSelectedGameVariant(availableVariants[0])
        }
        playerType = selectedVariant.playerType()
        // Variant rows start hidden in the layout unless listed for this mode; any enum value
        // other than the three handled ones shows no row.
        availableVariants.forEach { variant ->
            when (variant) {
                GameVariant.VARIANT_ONE -> binding.variantOneOption.visibility = View.VISIBLE
                GameVariant.VARIANT_TWO -> binding.variantTwoOption.visibility = View.VISIBLE
                GameVariant.VARIANT_THREE -> binding.variantThreeOption.visibility = View.VISIBLE
                else -> {}
            }
        }
        // Only single player (mode 1) uses difficulty and side, so every other mode hides both
        // sections; their views are still refreshed in code, just not shown.
        if (gameMode != 1) {
            binding.tvDifficultyHeading.visibility = View.GONE
            binding.easyOption.visibility = View.GONE
            binding.mediumOption.visibility = View.GONE
            binding.hardOption.visibility = View.GONE
            binding.tvPlayerTypeHeading.visibility = View.GONE
            binding.tigerOption.visibility = View.GONE
            binding.goatOption.visibility = View.GONE
        }

        // Theme resources are applied once here; later selection redraws read AppTheme.current()
        // again for their radio icons.
        applyTheme()

        binding.tvStartGameCTA.setOnClickListener(this)

        binding.easyOption.setOnClickListener(this)
        binding.mediumOption.setOnClickListener(this)
        binding.hardOption.setOnClickListener(this)
        binding.variantOneOption.setOnClickListener(this)
        binding.variantTwoOption.setOnClickListener(this)
        binding.variantThreeOption.setOnClickListener(this)
        binding.goatOption.setOnClickListener(this)
        binding.tigerOption.setOnClickListener(this)
    }

    /**
     * Paints every themed view from the current AppTheme. It sets backgrounds, card frames, the
     * selected-state overlay images, the labels and the start button. The radio views get only a
     * background here; their foreground image is set by the selection methods.
     */
    private fun applyTheme() {
        val theme = AppTheme.current()
        binding.rootLayout.background = resources.getDrawable(theme.screenBg)
        binding.tvVariantHeading.setTextColor(resources.getColor(theme.titleColor))
        binding.ivVariantOneRadio.background = resources.getDrawable(theme.vsIcon)
        binding.ivVariantTwoRadio.background = resources.getDrawable(theme.vsIcon)
        binding.ivVariantThreeRadio.background = resources.getDrawable(theme.vsIcon)
        binding.variantOneCard.background = resources.getDrawable(theme.vsIcon)
        binding.variantTwoCard.background = resources.getDrawable(theme.vsIcon)
        binding.variantThreeCard.background = resources.getDrawable(theme.vsIcon)

        binding.ivVariantOneSelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))
        binding.ivVariantTwoSelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))
        binding.ivVariantThreeSelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))
        binding.tvPlayerTypeHeading.setTextColor(resources.getColor(theme.titleColor))

        binding.ivTigerRadio.background = resources.getDrawable(theme.vsIcon)
        binding.ivGoatRadio.background = resources.getDrawable(theme.vsIcon)
        // The tiger and goat images come from the theme's per-side label drawables.
        binding.ivTiger.setImageDrawable(resources.getDrawable(theme.getPlayerTypeLabel(PlayerType.TIGER)))
        binding.ivGoat.setImageDrawable(resources.getDrawable(theme.getPlayerTypeLabel(PlayerType.GOAT)))

        binding.tigerCard.background = resources.getDrawable(theme.vsIcon)
        binding.goatCard.background = resources.getDrawable(theme.vsIcon)
        binding.ivTigerSelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))
        binding.ivGoatSelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))

        binding.tvTiger.setTextColor(resources.getColor(theme.titleColor))
        binding.tvGoat.setTextColor(resources.getColor(theme.titleColor))
        binding.tvDifficultyHeading.setTextColor(resources.getColor(theme.titleColor))
        binding.tvEasy.setTextColor(resources.getColor(theme.titleColor))
        binding.tvMedium.setTextColor(resources.getColor(theme.titleColor))
        binding.tvHard.setTextColor(resources.getColor(theme.titleColor))
        binding.tvEasyWin.setTextColor(resources.getColor(theme.titleColor))
        binding.tvEasyDraw.setTextColor(resources.getColor(theme.titleColor))
        binding.tvEasyLose.setTextColor(resources.getColor(theme.titleColor))

        binding.tvMediumWin.setTextColor(resources.getColor(theme.titleColor))
        binding.tvMediumDraw.setTextColor(resources.getColor(theme.titleColor))
        binding.tvMediumLose.setTextColor(resources.getColor(theme.titleColor))

        binding.tvHardWin.setTextColor(resources.getColor(theme.titleColor))
        binding.tvHardDraw.setTextColor(resources.getColor(theme.titleColor))
        binding.tvHardLose.setTextColor(resources.getColor(theme.titleColor))

        binding.tvEasyWinCount.setTextColor(resources.getColor(theme.titleColor))
        binding.tvEasyDrawCount.setTextColor(resources.getColor(theme.titleColor))
        binding.tvEasyLoseCount.setTextColor(resources.getColor(theme.titleColor))

        binding.tvMediumWinCount.setTextColor(resources.getColor(theme.titleColor))
        binding.tvMediumDrawCount.setTextColor(resources.getColor(theme.titleColor))
        binding.tvMediumLoseCount.setTextColor(resources.getColor(theme.titleColor))
        binding.tvHardWinCount.setTextColor(resources.getColor(theme.titleColor))
        binding.tvHardDrawCount.setTextColor(resources.getColor(theme.titleColor))
        binding.tvHardLoseCount.setTextColor(resources.getColor(theme.titleColor))

        binding.tvStartGameCTA.background = resources.getDrawable(theme.primaryButtonBg)

        binding.easyCard.background = resources.getDrawable(theme.vsIcon)
        binding.mediumCard.background = resources.getDrawable(theme.vsIcon)
        binding.hardCard.background = resources.getDrawable(theme.vsIcon)
        binding.ivEasySelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))
        binding.ivMediumSelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))
        binding.ivHardSelected.setImageDrawable(resources.getDrawable(theme.waitingRoomBg))

        // Variant images come from the theme's per-variant icons, so the three rows look different
        // even under one theme.
        binding.ivVariantOne.setImageDrawable(resources.getDrawable(theme.getVariantIcon(GameVariant.VARIANT_ONE)))
        binding.ivVariantTwo.setImageDrawable(resources.getDrawable(theme.getVariantIcon(GameVariant.VARIANT_TWO)))
        binding.ivVariantThree.setImageDrawable(resources.getDrawable(theme.getVariantIcon(GameVariant.VARIANT_THREE)))
    }

    /**
     * The refresh runs on every resume so choices saved elsewhere show when returning. In mode 1
     * selectVariant already calls updatePlayerTypeUi, so that chain runs twice and logs its
     * analytics events twice.
     */
    override fun onResume() {
        super.onResume()
        selectVariant(GameVariant.selectedGameVariant())
        updatePlayerTypeUi()
    }

    /**
     * Persists the variant, logs it with the mode suffix, and redraws the three radios. In
     * single-player mode it also reloads the side saved for that variant and cascades into the
     * side and difficulty refresh.
     */
    private fun selectVariant(variant: GameVariant) {
        GameVariant.setSelectedGameVariant(variant)
        selectedVariant = variant
        Analytics.logEvent(
            "GameTypeSelected",
            "GameTypeSelected",
            "GameTypeSelected",
            variant.key() + "_M_" + gameMode
        )
        val theme = AppTheme.current()
        // All radios are reset to the unselected icon first, so only the branch below leaves a
        // selected one.
        binding.ivVariantOneRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        binding.ivVariantTwoRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        binding.ivVariantThreeRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        if (variant == GameVariant.VARIANT_ONE) {
            binding.ivVariantOneRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivVariantOneSelected.visibility = View.VISIBLE
            binding.ivVariantTwoSelected.visibility = View.INVISIBLE
            binding.ivVariantThreeSelected.visibility = View.INVISIBLE
        } else if (variant == GameVariant.VARIANT_TWO) {
            binding.ivVariantTwoRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivVariantTwoSelected.visibility = View.VISIBLE
            binding.ivVariantOneSelected.visibility = View.INVISIBLE
            binding.ivVariantThreeSelected.visibility = View.INVISIBLE
        } else {
            binding.ivVariantThreeRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivVariantTwoSelected.visibility = View.INVISIBLE
            binding.ivVariantOneSelected.visibility = View.INVISIBLE
            binding.ivVariantThreeSelected.visibility = View.VISIBLE
        }
        // Other modes keep the side chosen earlier, since the side section is hidden for them.
        if (gameMode == 1) {
            playerType = selectedVariant.playerType()
            updatePlayerTypeUi()
        }
    }

    /**
     * Called only for modes 1 and 2, either straight from the start click or after the
     * interstitial closes. Any other mode falls through both branches and does nothing.
     */
    private fun startSelectedGame() {
        if (gameMode == 2) {
            // The multiplayer screen is launched with no extras; this screen is finished after
            // logging so Back skips it.
            startActivity(Intent(this, MultiPlayerGamePlayActivity::class.java))
            Analytics.logEvent(
                "MultiVariantNextClicked",
                "DifficultySelection",
                selectedVariant.key(),
                selectedVariant.key()
            )
            // The "first" event is sent only once per install, because the flag is set right after
            // the first send.
            if (!Analytics.hasFlag(this, "PREF_FIRSTTIME_MULTIPLAYER_VARIANT")) {
                Analytics.logEvent(
                    "FirstMultiVariantNextClicked",
                    "DifficultySelection",
                    selectedVariant.key(),
                    selectedVariant.key()
                )
                Analytics.setFlag(this, "PREF_FIRSTTIME_MULTIPLAYER_VARIANT", true)
            }
            finish()
        } else if (gameMode == 1) {
            Analytics.logEvent(
                "AfterDifficultySelection",
                "AfterDifficultySelection",
                playerType.key() + selectedVariant.key() + difficulty,
                playerType.key() + selectedVariant.key() + difficulty
            )
            if (!Analytics.hasFlag(this, "FIRSTTIME_SINGLEPLAYER_DIFFICULTY")) {
                Analytics.logEvent(
                    "FirstDifficulty",
                    "FirstDifficulty",
                    playerType.key() + selectedVariant.key() + difficulty,
                    playerType.key() + selectedVariant.key() + difficulty
                )
                Analytics.setFlag(this, "FIRSTTIME_SINGLEPLAYER_DIFFICULTY", true)
            }

            val gameIntent = Intent(this, SinglePlayerGamePlayActivity::class.java)
            // Passing false asks the game screen for a new game rather than resuming a saved one.
            gameIntent.putExtra("Resume_game", false)
            startActivity(gameIntent)
            finish()
        }
    }

    override fun onClick(v: View) {
        // Difficulty ids map to levels 1, 2 and 3, the same numbers used for the stored difficulty
        // and the stats lookups.
        if (v.id == IdRes.easyOption) {
            selectDifficulty(1)
        } else if (v.id == IdRes.mediumOption) {
            selectDifficulty(2)
        } else if (v.id == IdRes.hardOption) {
            selectDifficulty(3)
        } else if (v.id == IdRes.variantOneOption) {
            selectVariant(GameVariant.VARIANT_ONE)
        } else if (v.id == IdRes.variantTwoOption) {
            selectVariant(GameVariant.VARIANT_TWO)
        } else if (v.id == IdRes.variantThreeOption) {
            selectVariant(GameVariant.VARIANT_THREE)
        } else if (v.id == IdRes.tigerOption) {
            playerType = PlayerType.TIGER
            // The side is saved per variant, so switching variants can bring back a different side
            // in single-player mode.
            selectedVariant.setPlayerType(this, playerType)
            updatePlayerTypeUi()
        } else if (v.id == IdRes.goatOption) {
            playerType = PlayerType.GOAT
            selectedVariant.setPlayerType(this, playerType)
            updatePlayerTypeUi()
        } else if (v.id == IdRes.tvStartGameCTA) {
            // The mode branch runs in the callback passed to ClickFeedback.animateClick, not
            // directly on tap.
            ClickFeedback.animateClick(binding.tvStartGameCTA, this, object : Callback {
                override fun call(vararg params: Any?) {
                    if (gameMode == 1 || gameMode == 2) {
                        // The listener only starts the game; it has no work to do unless the ad
                        // manager shows an ad.
                        val adClosedListener = object : AdClosedListener {
                            override fun onAdClosed() {
                                startSelectedGame()
                            }
                        }
                        // Start right away when no interstitial is shown
                        if (!adManager().showInterstitialAd(
                                this@DifficultySelectionActivity,
                                PreferenceStore.getLong(this@DifficultySelectionActivity, "PREF_GAME_PLAY_COUNT").toInt(),
                                adClosedListener
                            )
                        ) {
                            startSelectedGame()
                        }
                    } else if (gameMode == 5) {
                        Analytics.logEvent(
                            "QGameVariantNextClicked",
                            "DifficultySelection",
                            selectedVariant.key(),
                            selectedVariant.key()
                        )
                        if (!Analytics.hasFlag(
                                this@DifficultySelectionActivity,
                                "FIRSTTIME_QGAME_VARIANT"
                            )
                        ) {
                            Analytics.logEvent(
                                "FirstQGameVariantNextClicked",
                                "DifficultySelection",
                                selectedVariant.key(),
                                selectedVariant.key()
                            )
                            Analytics.setFlag(
                                this@DifficultySelectionActivity,
                                "FIRSTTIME_QGAME_VARIANT",
                                true
                            )
                        }
                        // RESULT_OK carries no extras; the chosen variant exists only in what
                        // selectVariant stored.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        Analytics.logEvent(
                            "OnlineVariantNextClicked",
                            "DifficultySelection",
                            selectedVariant.key(),
                            selectedVariant.key()
                        )
                        if (!Analytics.hasFlag(
                                this@DifficultySelectionActivity,
                                "FIRSTTIME_ONLINE_VARIANT"
                            )
                        ) {
                            Analytics.logEvent(
                                "FirstOnlineVariantNextClicked",
                                "DifficultySelection",
                                selectedVariant.key(),
                                selectedVariant.key()
                            )
                            Analytics.setFlag(
                                this@DifficultySelectionActivity,
                                "FIRSTTIME_ONLINE_VARIANT",
                                true
                            )
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Persists the level for the current variant and refills all nine stat counters for the
     * current side across levels 1 to 3. It then logs the level and redraws the difficulty radios.
     * The counters are rebuilt on every call, not just the chosen row.
     */
    private fun selectDifficulty(dif: Int) {
        selectedVariant.setSinglePlayerDifficulty(this, dif)
        binding.tvEasyWinCount.text = selectedVariant.getPlayerWinCount(this, playerType, 1).toString()
        binding.tvEasyDrawCount.text = selectedVariant.getPlayerDrawCount(this, playerType, 1).toString()
        binding.tvEasyLoseCount.text = selectedVariant.getPlayerLoseCount(this, playerType, 1).toString()

        binding.tvMediumWinCount.text = selectedVariant.getPlayerWinCount(this, playerType, 2).toString()
        binding.tvMediumDrawCount.text = selectedVariant.getPlayerDrawCount(this, playerType, 2).toString()
        binding.tvMediumLoseCount.text = selectedVariant.getPlayerLoseCount(this, playerType, 2).toString()

        binding.tvHardWinCount.text = selectedVariant.getPlayerWinCount(this, playerType, 3).toString()
        binding.tvHardDrawCount.text = selectedVariant.getPlayerDrawCount(this, playerType, 3).toString()
        binding.tvHardLoseCount.text = selectedVariant.getPlayerLoseCount(this, playerType, 3).toString()

        val theme = AppTheme.current()
        // The field is set after the counts are loaded but before the redraw, which reads it to
        // pick the branch.
        difficulty = dif
        Analytics.logEvent(
            "DifficultySelected",
            "DifficultySelected",
            "DifficultySelected",
            "Difficulty_$dif"
        )
        binding.ivEasyRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        binding.ivMediumRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        binding.ivHardRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        if (difficulty == 1) {
            binding.ivEasyRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivEasySelected.visibility = View.VISIBLE
            binding.ivMediumSelected.visibility = View.INVISIBLE
            binding.ivHardSelected.visibility = View.INVISIBLE
        } else if (difficulty == 2) {
            binding.ivMediumRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivEasySelected.visibility = View.INVISIBLE
            binding.ivMediumSelected.visibility = View.VISIBLE
            binding.ivHardSelected.visibility = View.INVISIBLE
        } else {
            binding.ivHardRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivEasySelected.visibility = View.INVISIBLE
            binding.ivMediumSelected.visibility = View.INVISIBLE
            binding.ivHardSelected.visibility = View.VISIBLE
        }
    }

    /**
     * Resets both side radios, logs the side with the mode suffix, and marks the chosen one;
     * anything other than TIGER is treated as GOAT. It ends by re-running selectDifficulty with
     * the variant's stored level, so the stats shown always match the current side.
     */
    private fun updatePlayerTypeUi() {
        val theme = AppTheme.current()
        binding.ivTigerRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        binding.ivGoatRadio.setImageDrawable(resources.getDrawable(theme.noteColor))
        Analytics.logEvent(
            "PlayerTypeSelected",
            "PlayerTypeSelected",
            "PlayerTypeSelected",
            playerType.key() + "_M_" + gameMode
        )
        if (playerType == PlayerType.TIGER) {
            binding.ivTigerRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivTigerSelected.visibility = View.VISIBLE
            binding.ivGoatSelected.visibility = View.INVISIBLE
        } else {
            binding.ivGoatRadio.setImageDrawable(resources.getDrawable(theme.selectedIcon))
            binding.ivGoatSelected.visibility = View.VISIBLE
            binding.ivTigerSelected.visibility = View.INVISIBLE
        }
        // Uses the stored level instead of the field so a variant switch shows that variant's own
        // saved difficulty.
        selectDifficulty(selectedVariant.singlePlayerDifficulty())
    }

    companion object {
        /**
         * Callers put the int game mode under this key; onCreate reads it with a default of 1.
         */
        val gameModeExtraKey: String = "extra_game_mode"
    }
}
