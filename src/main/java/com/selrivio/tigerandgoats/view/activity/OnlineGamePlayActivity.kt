/*
 * Runs one online tigers-and-goats match between the local player and a remote opponent reached
 * through the SDK's game-play manager, with a move-picking bot taking over the opponent seat if
 * the opponent leaves. startGame waits for the board to be measured, opens the match room with a
 * callback that feeds in moves, chat, emoji, draw offers, timer ticks and connection events, and
 * shows a toss popup whose closing starts the first turn. Local taps, bot answers and validated
 * opponent messages all become move arrays: [from, to] with -1 as from for a placement, or a
 * longer capture array whose third entry is the landing point. onMoveAnimationEnd takes such an
 * array, applies it, sends it when it was ours, and continues with the next turn, the automatic
 * draw popup or the result. The resultShown flag serves as the input gate: turn starts set it, and
 * local taps and bot moves clear it, while finishGame routes every exit, error and back press
 * through its numbered states.
 */
package com.selrivio.tigerandgoats.view.activity

import app.agent.MoveStrategy
import analytics.Analytics
import chat.ChatMessage
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.GamePlayCallback
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.entity.EmojiChat
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.OnlineGameData
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import com.selrivio.tigerandgoats.model.SoundType
import com.bumptech.glide.Glide
import databinding.DrawPopupBinding
import databinding.GameFinishBinding
import databinding.LoadingBinding
import databinding.TossBinding
import app.game.board.GamePlay
import gameplay.BaseGameActivity
import json.JsonSerializer
import settings.AgentSettings
import textutil.TextCheck
import app.theme.AppTheme
import ui.ClickFeedback as ClickAnimator
import app.lornezo.LorneZoManager
import app.util.ErrorLogger
import app.util.FeedbackPlayer
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import java.util.Calendar

/**
 * Implements View.OnClickListener so the chat controls registered in onCreate all share the single
 * onClick dispatcher below.
 */
class OnlineGamePlayActivity : BaseGameActivity(), View.OnClickListener {
    /**
     * Set when an opponent move arrives and cleared at the start of every turn; switchToBot reads
     * it so the bot does not also move in a turn for which a real move has already come in.
     */
    private var moveReceived = false
    /**
     * The chat panel keeps only these two messages: each new message shifts lastChatMessage into
     * previousChatMessage, so the third message pushes out the first.
     */
    private var previousChatMessage: ChatMessage? = null
    private var lastChatMessage: ChatMessage? = null
    /**
     * Captured once when the activity object is built; startPlayerOneTurn measures the delay
     * before the draw icon may appear from this moment.
     */
    private val createdTime: Long = Calendar.getInstance().timeInMillis

    override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    /**
     * Requests understood by finishGame. Only homeState and exitState close the activity directly;
     * the two ad states shut the manager down and finish after an ad, and the remaining three
     * first look at the game result.
     */
    companion object {
        const val exitState = 1
        const val exitWithAdState = 2
        const val homeWithAdState = 3
        const val homeState = 4
        const val networkErrorState = 5
        const val backPressedState = 6
        const val quitState = 7
    }

    /**
     * Null until startGame obtains it from the SDK; when the room cannot be started it stays null
     * and startGame returns before any other use.
     */
    internal var gamePlayManager: GamePlayManager? = null
    /**
     * Holder for an outgoing message: filled just before sendMove and set back to null afterwards,
     * and also cleared at each turn start.
     */
    internal var onlineGameData: OnlineGameData? = null
    /**
     * Local countdown used only for the opponent's turn; the own-turn countdown arrives through
     * the SDK's onTick instead.
     */
    private var turnTimer: CountDownTimer? = null
    /**
     * Both limits are read from the manager in startGame and become the maxima of the two progress
     * bars, so all progress values are remaining milliseconds.
     */
    private var ownMoveWaitingTime: Long = 0
    private var opponentMoveWaitingTime: Long = 0
    /**
     * Latest move from the opponent and from the bot; both are reset to null whenever either turn
     * begins.
     */
    private var receivedMove: IntArray? = null
    private var computedMove: IntArray? = null
    /**
     * Created lazily and reused, so each new emoji can cancel the previous hide request before
     * posting its own.
     */
    private var sentEmojiHandler: Handler? = null
    private var receivedEmojiHandler: Handler? = null
    /**
     * The emoji picker view the manager opened inside popupContainer. Non-null means it is
     * showing, and every path that opens another popup or the chat panel closes it first.
     */
    private var openChatView: View? = null
    /**
     * True when onCreate found the restart flag written by onSaveInstanceState.
     */
    private var activityRestarted = false
    /**
     * While true, incoming text and emoji are dropped without notice, and sending either one shows
     * the blocked alert instead.
     */
    private var chatBlocked = false
    /**
     * Set once the automatic draw popup has appeared; after that it is not shown again and the
     * draw icon appears on every own turn.
     */
    internal var drawPopupShown = false
    /**
     * Compared against 3 in startPlayerOneTurn; this class only reads it.
     */
    internal var drawRequestCount = 0
    /**
     * Built on the first bot move from the current game state and kept for the rest of the game.
     */
    private var botEngine: MoveStrategy? = null
    /**
     * True while the toss popup is up. Its close button and its 2.5 s timer both check and clear
     * it, so startGameTurn runs once.
     */
    internal var tossPending = false
    /**
     * Set by switchToBot and never cleared here. With it set, moves and draw notices are no longer
     * sent, both timer bars are hidden and the draw icon opens the direct draw popup.
     */
    internal var botActive = false
    /**
     * Next warning threshold in seconds: 30, then 15, then 5, then 0 for none left. The starting
     * -1 keeps onTick silent until startPlayerOneTurn arms it.
     */
    private var warningSecondsLeft = -1

    /**
     * GamePlay.createGame receives the layout binding, so setup waits until boardView has a
     * height; until then this method re-posts itself every 50 ms and returns.
     */
    override fun startGame() {
        if (binding.boardView.height > 0) {
            // The callback object below is the single entry point for every network event of this
            // match.
            gamePlayManager = SelriVioSDK.getInstance()
                .multiplayerClient(this@OnlineGamePlayActivity)
                .startGame(
                    intent.getStringExtra("match_room_id"),
                    object : GamePlayCallback {
                        override fun onMoveSent() = Unit

                        // A payload that fails to parse yields null and is ignored. Otherwise it
                        // is either a draw notice or a move array that still has to pass
                        // applyReceivedMove's checks.
                        override fun onMoveReceived(message: String) {
                            val gameData = JsonSerializer().fromJson(message, OnlineGameData::class.java)
                            if (gameData != null) {
                                // A draw message ends the game on this side the same way the
                                // sender ended it when accepting: the game ends as a draw first,
                                // then the result is shown.
                                if (gameData.draw) {
                                    gameState?.endAsDraw()
                                    showGameResult()
                                } else {
                                    // Marked as received before the array is checked, so
                                    // switchToBot will not start a bot move for this turn.
                                    moveReceived = true
                                    receivedMove = gameData.move
                                    applyReceivedMove()
                                }
                            }
                        }

                        override fun onEmojiReceived(chat: EmojiChat?) {
                            // Callbacks can arrive after the activity is destroyed; then the views
                            // and Glide are left alone.
                            if (isDestroyed) return
                            if (!chatBlocked) {
                                if (chat != null) {
                                    // Type 1 carries an image loaded by Glide; any other type
                                    // shows its text. The other view of the pair is made invisible
                                    // so only one shows.
                                    if (chat.type() == 1) {
                                        binding.tvReceivedEmoji.visibility = View.INVISIBLE
                                        Glide.with(this@OnlineGamePlayActivity)
                                            .load(chat.drawable())
                                            .into(binding.ivReceivedEmoji)
                                        binding.ivReceivedEmoji.visibility = View.VISIBLE
                                    } else {
                                        binding.tvReceivedEmoji.text = chat.chat()
                                        binding.tvReceivedEmoji.visibility = View.VISIBLE
                                        binding.ivReceivedEmoji.visibility = View.INVISIBLE
                                    }
                                    FeedbackPlayer.playSound(this@OnlineGamePlayActivity, SoundType.CHAT)
                                    Analytics.logEvent(
                                        "EmojiMessageReceived",
                                        "Emoji",
                                        chat.type().toString(),
                                        chat.id().toString()
                                    )
                                    binding.receivedEmojiView.visibility = View.VISIBLE
                                    // Restarts the 3 s hide timer, so a burst of emoji keeps the
                                    // bubble up until 3 s after the last one.
                                    scheduleHideReceivedEmoji()
                                    // An incoming emoji closes the emoji picker and the chat panel
                                    // so neither covers the bubble.
                                    openChatView?.let {
                                        gamePlayManager?.closeChat(binding.popupContainer, false)
                                        openChatView = null
                                    }
                                    hideChatPanel()
                                }
                            }
                        }

                        // Called for an emoji picked locally. Unless chat is blocked it is shown
                        // on our side at once and then sent.
                        override fun onEmojiSent(chat: EmojiChat?) {
                            if (chat != null) {
                                if (chatBlocked) {
                                    Toast.makeText(
                                        this@OnlineGamePlayActivity,
                                        getString(R.string.chat_blocked_alert),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    if (chat.type() == 1) {
                                        binding.tvSentEmoji.visibility = View.INVISIBLE
                                        Glide.with(this@OnlineGamePlayActivity)
                                            .load(chat.drawable())
                                            .into(binding.ivSentEmoji)
                                        binding.ivSentEmoji.visibility = View.VISIBLE
                                    } else {
                                        binding.tvSentEmoji.text = chat.chat()
                                        binding.tvSentEmoji.visibility = View.VISIBLE
                                        binding.ivSentEmoji.visibility = View.INVISIBLE
                                    }

                                    binding.sentEmojiView.visibility = View.VISIBLE
                                    scheduleHideSentEmoji()

                                    // The emoji goes out as plain chat text taken from
                                    // description(), through the same call used for typed
                                    // messages.
                                    gamePlayManager?.sendChatMessage(chat.description())

                                    Analytics.logEvent(
                                        "EmojiMessageSent",
                                        "Emoji",
                                        chat.type().toString(),
                                        chat.id().toString()
                                    )
                                }
                            }
                        }

                        // Removes the waiting popup added in startGame and shows the toss result;
                        // play only starts when that popup closes.
                        override fun opponentReady() {
                            hidePopup(false)
                            showTossPopup()
                        }

                        override fun onTick(remainingTimeInMillis: Long) {
                            // The SDK drives the own-turn countdown. Its maximum was set from
                            // ownMoveWaitingTime in startGame.
                            binding.ownTimerProgress.setProgress(remainingTimeInMillis.toInt())

                            // Only one threshold can fire per tick and each arms the next.
                            // Example: if ticks go from 31,000 straight to 4,000 ms, that tick
                            // shows the 30 s toast and the next two ticks show the 15 s and 5 s
                            // toasts.
                            if (warningSecondsLeft == 30 && remainingTimeInMillis <= 30_000L) {
                                Toast.makeText(
                                    this@OnlineGamePlayActivity,
                                    "30 seconds left.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                warningSecondsLeft = 15
                            } else if (warningSecondsLeft == 15 && remainingTimeInMillis <= 15_000L) {
                                Toast.makeText(
                                    this@OnlineGamePlayActivity,
                                    "15 seconds left.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                warningSecondsLeft = 5
                            } else if (warningSecondsLeft == 5 && remainingTimeInMillis <= 5_000L) {
                                Toast.makeText(
                                    this@OnlineGamePlayActivity,
                                    "5 seconds left.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                warningSecondsLeft = 0
                            }

                            // The clock sound plays on every tick at or below 9,000 ms, not just
                            // once.
                            if (remainingTimeInMillis <= 9000L) {
                                FeedbackPlayer.playSound(
                                    this@OnlineGamePlayActivity,
                                    SoundType.CLOCK
                                )
                            }
                        }

                        // An opponent leaving hands their seat to the bot instead of ending the
                        // match.
                        override fun opponentLeft() {
                            switchToBot()
                        }

                        // A null message becomes an empty bubble. Receiving closes any emoji
                        // picker and then opens the chat panel, or refreshes it if already open,
                        // with the two newest messages.
                        override fun onChatMessageReceived(message: String?) {
                            if (isDestroyed) return
                            if (!chatBlocked) {
                                Analytics.logEvent(
                                    "ChatMessageReceived",
                                    "ChatMessageReceived",
                                    "ChatMessageReceived",
                                    "ChatMessageReceived"
                                )
                                FeedbackPlayer.playSound(this@OnlineGamePlayActivity, SoundType.CHAT)
                                if (lastChatMessage != null) {
                                    previousChatMessage = lastChatMessage
                                }
                                // type 2 marks an opponent's message
                                lastChatMessage = ChatMessage(2, message ?: "")
                                openChatView?.let {
                                    gamePlayManager?.closeChat(binding.popupContainer, false)
                                    openChatView = null
                                }
                                showChatMessages()
                            }
                        }

                        // The analytics block only runs for a game that had not finished.
                        // gameState.quitGame runs before finishGame(quitState), so finishGame
                        // decides from the result as it stands after quitting.
                        override fun quitGame() {
                            if (!gameState!!.result.isGameFinished()) {
                                Analytics.logEvent(
                                    "OnlineResult",
                                    "SinglePlayerResult",
                                    "OnlineResult_OnTimeFinish",
                                    "OnTimeFinish"
                                )

                                // The first-result event is logged once: after the flag is set,
                                // later results skip this block. The same flag is shared by the
                                // timeout, network, error, win and loss paths.
                                if (!Analytics.hasFlag(
                                        this@OnlineGamePlayActivity,
                                        "FIRSTTIME_ONLINEPLAYER_RESULT"
                                    )
                                ) {
                                    Analytics.logEvent(
                                        "FirstOnlineResult",
                                        "FirstOnlineResult",
                                        "FirstOnlineResult_OnTimeFinish",
                                        "OnTimeFinish"
                                    )
                                    Analytics.setFlag(
                                        this@OnlineGamePlayActivity,
                                        "FIRSTTIME_ONLINEPLAYER_RESULT",
                                        true
                                    )
                                }
                            }
                            gameState?.quitGame()
                            finishGame(quitState)
                        }

                        // Logs only for an unfinished game. finishGame(networkErrorState) then
                        // ends an in-process game by connection loss, exits a game that never
                        // started, and leaves a finished game's popup in place.
                        override fun onNetworkLost() {
                            if (!gameState!!.result.isGameFinished()) {
                                Analytics.logEvent(
                                    "OnlineResult",
                                    "SinglePlayerResult",
                                    "OnlineResult_NetworkLost",
                                    "NetworkLost"
                                )

                                if (!Analytics.hasFlag(
                                        this@OnlineGamePlayActivity,
                                        "FIRSTTIME_ONLINEPLAYER_RESULT"
                                    )
                                ) {
                                    Analytics.logEvent(
                                        "FirstOnlineResult",
                                        "FirstOnlineResult",
                                        "FirstOnlineResult_NetworkLost",
                                        "NetworkLost"
                                    )
                                    Analytics.setFlag(
                                        this@OnlineGamePlayActivity,
                                        "FIRSTTIME_ONLINEPLAYER_RESULT",
                                        true
                                    )
                                }
                            }
                            finishGame(networkErrorState)
                        }

                        // Unlike onNetworkLost, nothing at all happens when the game has already
                        // finished; otherwise the game is ended first and logged afterwards.
                        override fun onError() {
                            if (!gameState!!.result.isGameFinished()) {
                                finishGame(networkErrorState)
                                Analytics.logEvent(
                                    "OnlineResult",
                                    "SinglePlayerResult",
                                    "OnlineResult_OnError",
                                    "OnError"
                                )

                                if (!Analytics.hasFlag(
                                        this@OnlineGamePlayActivity,
                                        "FIRSTTIME_ONLINEPLAYER_RESULT"
                                    )
                                ) {
                                    Analytics.logEvent(
                                        "FirstOnlineResult",
                                        "FirstOnlineResult",
                                        "FirstOnlineResult_OnError",
                                        "OnError"
                                    )
                                    Analytics.setFlag(
                                        this@OnlineGamePlayActivity,
                                        "FIRSTTIME_ONLINEPLAYER_RESULT",
                                        true
                                    )
                                }
                            }
                        }

                        // Only informs the player; a declined offer changes no game state.
                        override fun onDrawRequestDeclined() {

                            Analytics.logEvent(
                                "DrawDeclineOpp",
                                "Draw",
                                "DrawDeclineOpp",
                                "DrawDeclineOpp"
                            )

                            Toast.makeText(
                                this@OnlineGamePlayActivity,
                                getString(R.string.draw_request_declined),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        // The method argument is not used; every offer opens the same
                        // accept/decline popup.
                        override fun onDrawRequestReceived(method: SDKGameResultMethod?) {
                            Analytics.logEvent(
                                "DrawOfferReceived",
                                "Draw",
                                "DrawOfferReceived",
                                "DrawOfferReceived"
                            )

                            showDrawOfferPopup()
                        }
                    })

            // A null manager means the room could not be started. After a restore this is shown as
            // a lost game through the network popup; on a fresh start the activity closes with a
            // toast. Either way nothing below runs.
            if (gamePlayManager == null) {
                if (activityRestarted) {
                    ErrorLogger.logException(
                        this@OnlineGamePlayActivity::class.java.simpleName,
                        Exception(
                            "gamePlayManager is NULL ROOM ID:" +
                                    "${intent.getStringExtra("match_room_id")} activityRestarted:$activityRestarted"
                        )
                    )
                    showGameFinishedPopup(false)
                } else {
                    Toast.makeText(this@OnlineGamePlayActivity, resources.getString(R.string.gamePlayManager_is_null_alert), Toast.LENGTH_LONG).show()
                    finish()
                }
                return
            }

            // This popup stays until opponentReady removes it with hidePopup.
            showLoadingPopup("Getting opponent information")
            ownMoveWaitingTime = gamePlayManager!!.ownMoveWaitingTime()
            opponentMoveWaitingTime = gamePlayManager!!.opponentMoveWaitingTime()
            // Maxima are milliseconds narrowed to Int, the same unit the SDK ticks and the
            // opponent timer pass to setProgress.
            binding.ownTimerProgress.setMaxProgress(ownMoveWaitingTime.toInt())
            binding.opponentTimerProgress.setMaxProgress(opponentMoveWaitingTime.toInt())

            // Winning the toss means playing goats, otherwise the local side is tigers; the last
            // argument to createGame is true exactly when the local side is tiger.
            currentPlayer = if (gamePlayManager!!.isTossWon) PlayerType.GOAT else PlayerType.TIGER

            gameState = GamePlay.createGame(
                GameVariant.selectedGameVariant(),
                this@OnlineGamePlayActivity, binding, 3,
                currentPlayer == PlayerType.TIGER
            )
            gameState!!.showMessage(resources.getString(R.string.getting_info_for_opponent))
            gameState!!.setPlayerName(resources.getString(R.string.player_1))
            gameState!!.setOpponentInfo(gamePlayManager!!.opponentInfo())
            gameState!!.setPlayerInfo(gamePlayManager!!.myInfo())


            // The local player sits in the PLAYER_ONE seat, so whichever side holds that seat
            // decides which piece icon goes beside the local avatar and which beside the
            // opponent's.
            val goatPlayer = gameState!!.getPlayer(PlayerType.GOAT)
            if (goatPlayer.position == Player.PLAYER_ONE) {
                binding.ivPlayerPieceType.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerTypeIcon(PlayerType.GOAT)))
                binding.ivOpponentPieceType.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerTypeIcon(PlayerType.TIGER)))
            } else {
                binding.ivPlayerPieceType.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerTypeIcon(PlayerType.TIGER)))
                binding.ivOpponentPieceType.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerTypeIcon(PlayerType.GOAT)))
            }

            // A null or blank opponent name falls back to "Player 2". Names longer than 10
            // characters are cut to their first 9, so a 12-character name shows as 9 characters.
            val opponentName = gamePlayManager!!.opponentInfo().playerName
            gameState!!.setPlayerName(
                if (opponentName != null && !TextCheck.isBlank(opponentName)) {
                    gamePlayManager!!.opponentInfo().playerName!!
                } else {
                    "Player 2"
                }
            )

            if (gameState!!.playerName.length > 10) {
                gameState!!.setPlayerName(gameState!!.playerName.substring(0, 9))
            }
            gameState!!.showMessage(resources.getString(R.string.wating_confirmation_for_opponent))

            SelriVioSDK.getInstance().setPlayerImage(
                this@OnlineGamePlayActivity,
                gamePlayManager!!.opponentInfo(),
                binding.ivOpponentImage,
                true
            )
            SelriVioSDK.getInstance().setPlayerImage(
                this@OnlineGamePlayActivity,
                gamePlayManager!!.myInfo(),
                binding.ivPlayerImage,
                true
            )

            // Scores show only when positive; otherwise the view is removed from layout, undoing
            // the VISIBLE set in onCreate.
            if (gamePlayManager!!.myInfo().score > 0) {
                binding.tvPlayerScore.text =
                    "${resources.getString(R.string.score)} ${gamePlayManager!!.myInfo().score}"
            } else {
                binding.tvPlayerScore.visibility = View.GONE
            }

            if (gamePlayManager!!.opponentInfo().score > 0) {
                binding.tvOpponentScore.text =
                    "${resources.getString(R.string.score)} ${gamePlayManager!!.opponentInfo().score}"
            } else {
                binding.tvOpponentScore.visibility = View.GONE
            }
            updatePieceCounters()
        } else {
            // Retries until layout has given the board a height.
            binding.boardView.postDelayed({
                startGame()
            }, 50)
        }

        // Set after the if/else, so every call, including the 50 ms retries, assigns it again and
        // the last one replaces the earlier ones. In a bot game the draw popup opens directly;
        // with a human opponent the offer popup asks first.
        binding.ivMatchDraw.setOnClickListener {
            ClickAnimator.animateClick(binding.ivMatchDraw, this, object : Callback {
                override fun call(vararg params: Any) {
                    if (botActive) {
                        showDrawPopup(false)
                    } else {
                        showAskDrawPopup()
                    }
                }
            })
        }
    }

    /**
     * Central exit routine. An exception inside, including one from a null gameState in the result
     * checks, is logged rather than thrown.
     */
    override fun finishGame(state: Int) {
        try {
            when (state) {
                homeState -> {
                    clearKeepScreenOn()
                    // Result code 104 goes back with the launching intent; exitState finishes
                    // without setting a result.
                    setResult(104, intent)
                    finish()
                }

                exitState -> {
                    clearKeepScreenOn()
                    gamePlayManager?.onDestroy()
                    finish()
                }

                // The ad states shut the manager down first, then hand the plain state to
                // finishAfterAd.
                exitWithAdState -> {
                    gamePlayManager?.onDestroy()
                    finishAfterAd(exitState)
                }

                homeWithAdState -> {
                    gamePlayManager?.onDestroy()
                    finishAfterAd(homeState)
                }

                // IN_PROCESS ends the game by connection loss and shows the network popup; NONE, a
                // game that never started, exits; any finished result is left alone so its result
                // popup stays.
                networkErrorState -> {
                    if (gameState!!.result == GameResult.IN_PROCESS) {
                        gameState!!.endByConnectionLoss()
                        showGameFinishedPopup(false)
                    } else if (gameState!!.result == GameResult.NONE) {
                        finishGame(exitState)
                    }
                }

                // An ongoing game is quit and the quit popup shown; any other result exits with an
                // ad.
                quitState -> {
                    if (gameState!!.result == GameResult.IN_PROCESS) {
                        gameState!!.quitGame()
                        showGameFinishedPopup(true)
                    } else {
                        finishGame(exitWithAdState)
                    }
                }

                // Back leaves at once when the game is over, or when it has not started and no
                // toss is pending. Otherwise it closes an open popup or asks for confirmation.
                // Example: back during the toss, with the result still NONE, hides the toss popup
                // and its 2.5 s timer still starts the game.
                backPressedState -> {
                    if (gameState!!.result.isGameFinished() || (gameState!!.result == GameResult.NONE && !tossPending)) {
                        finishGame(exitWithAdState)
                    } else {
                        if (binding.popupContainer.visibility == View.VISIBLE) {
                            hidePopup()
                        } else {
                            showActionPopup()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(OnlineGamePlayActivity::class.java.simpleName, ex)
        }
    }

    /**
     * Ignored while an ad or the overlay is showing. Otherwise back closes, in order, the chat
     * panel, then the emoji picker, and only then goes to finishGame.
     */
    override fun onBackPressed() {
        if (!isAdShowing() && binding.overlayView.visibility != View.VISIBLE) {
            if (binding.chatPanel.visibility == View.VISIBLE) {
                hideChatPanel()
            } else if (openChatView != null) {
                gamePlayManager?.closeChat(binding.popupContainer, true)
                openChatView = null
            } else
                finishGame(backPressedState)
        }
    }

    /**
     * Reuses the native-ad layout as the leave confirmation. A view can have only one parent, so
     * when the root is still attached from an earlier show a fresh binding is inflated before it
     * is added again.
     */
    private fun showActionPopup() {
        if (nativeAdBinding!!.root.parent != null) {
            inflateNativeAdBinding()
        }
        populateNativeAd()
        val selectedTheme = AppTheme.current()
        val actionPopupView = nativeAdBinding!!

        actionPopupView.popupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        actionPopupView.popupForeground.background = resources.getDrawable(selectedTheme.gridItemFg)
        actionPopupView.tvQuitCTA.background = resources.getDrawable(selectedTheme.primaryShareBg)
        actionPopupView.tvActionTitle.setTextColor(resources.getColor(selectedTheme.titleColor))
        actionPopupView.tvPauseCTA.visibility = View.VISIBLE

        actionPopupView.tvQuitCTA.text = resources.getString(R.string.leave_game)
        actionPopupView.tvPauseCTA.text = resources.getString(R.string.cancel)
        actionPopupView.tvActionTitle.text = resources.getString(R.string.are_you_sure_you_want_to_leave)
        // Leaving is handed to LeaveGameCallback; the close icon and Cancel only hide the popup.
        actionPopupView.tvQuitCTA.setOnClickListener {
            ClickAnimator.animateClick(nativeAdBinding!!.tvQuitCTA, this, LeaveGameCallback(this))
        }
        actionPopupView.ivActionClose.setOnClickListener {
            ClickAnimator.animateClick(nativeAdBinding!!.ivActionClose, this, object : Callback {
                override fun call(vararg params: Any) {
                    hidePopup()
                }
            })
        }
        actionPopupView.tvPauseCTA.setOnClickListener {
            ClickAnimator.animateClick(nativeAdBinding!!.tvPauseCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    hidePopup()
                }
            })
        }
        binding.popupContainer.addView(nativeAdBinding!!.root)
        LorneZoManager.scaleInPopup(nativeAdBinding!!.clActionPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Dispatcher for the chat controls registered in onCreate. The chat panel is registered too,
     * which makes it consume taps, but its id has no branch here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivTextChatClose -> ClickAnimator.animateClick(binding.ivTextChatClose, this, object : Callback {
                override fun call(vararg params: Any) {
                    hideChatPanel()
                }
            })

            //Block Chat
            R.id.tvBlockChatCTA -> ClickAnimator.animateClick(binding.tvBlockChatCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    // Toggles blocking and swaps the button label between its block and unblock
                    // texts.
                    if (chatBlocked) {
                        Toast.makeText(
                            this@OnlineGamePlayActivity,
                            getString(R.string.unblock_chat_alert),
                            Toast.LENGTH_LONG
                        )
                            .show()
                        binding.tvBlockChatCTA.text = getString(R.string.block_chat_title)
                        chatBlocked = false

                        Analytics.logEvent(
                            "ChatUnBlocked",
                            "ChatUnBlocked",
                            "ChatUnBlocked",
                            "ChatUnBlocked"
                        )
                    } else {
                        Toast.makeText(
                            this@OnlineGamePlayActivity,
                            getString(R.string.block_chat_alert),
                            Toast.LENGTH_LONG
                        ).show()
                        binding.tvBlockChatCTA.text = getString(R.string.unblock_chat_title)
                        chatBlocked = true

                        Analytics.logEvent(
                            "ChatBlocked",
                            "ChatBlocked",
                            "ChatBlocked",
                            "ChatBlocked"
                        )
                    }
                }
            })

            //Chat
            R.id.ivTextChat -> ClickAnimator.animateClick(binding.ivTextChat, this, object : Callback {
                override fun call(vararg params: Any) {
                    // Switching from the emoji picker to text chat closes the picker first.
                    openChatView?.let {
                        gamePlayManager?.closeChat(binding.popupContainer, false)
                        openChatView = null
                    }
                    showChatMessages()

                }
            })

            //Chat send
            R.id.ivChatSendCTA -> ClickAnimator.animateClick(binding.ivChatSendCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    // Empty input sends nothing. The panel hides before sending, and the own
                    // message becomes the newest history entry, so it appears the next time the
                    // panel opens.
                    if (chatBlocked) {
                        Toast.makeText(
                            this@OnlineGamePlayActivity, getString(R.string.chat_blocked_alert),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (binding.etChatMessage.text != null && binding.etChatMessage.text.isNotEmpty()) {
                        try {
                            hideChatPanel()
                            val message = binding.etChatMessage.text.toString()
                            if (lastChatMessage != null) {
                                previousChatMessage = lastChatMessage
                            }
                            // type 1 marks an own message
                            lastChatMessage = ChatMessage(1, message)
                            Analytics.logEvent(
                                "ChatMessageSent",
                                "ChatMessageSent",
                                "ChatMessageSent",
                                "ChatMessageSent"
                            )
                            gamePlayManager?.sendChatMessage(message)
                        } catch (ex: Exception) {
                            ErrorLogger.logException(OnlineGamePlayActivity::class.java.simpleName, ex)
                        }
                    }
                }
            })

            //Emoji
            R.id.ivEmojiChat -> ClickAnimator.animateClick(binding.ivEmojiChat, this, object : Callback {
                override fun call(vararg params: Any) {
                    hideChatPanel()
                    // The manager builds the picker inside popupContainer; keeping the returned
                    // view lets back press and the other popups close it.
                    openChatView = gamePlayManager?.openChat(binding.popupContainer)
                }
            })
        }
    }

    /**
     * Wires the chat and leave controls only; the match itself starts in startGame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvPlayerScore.visibility = View.VISIBLE
        binding.tvOpponentScore.visibility = View.VISIBLE
        binding.offlineActionView.visibility = View.INVISIBLE
        binding.ivTextChatClose.setOnClickListener(this)
        binding.tvBlockChatCTA.setOnClickListener(this)
        binding.ivChatSendCTA.setOnClickListener(this)
        binding.ivEmojiChat.visibility = View.VISIBLE
        binding.ivEmojiChat.setOnClickListener(this)
        binding.ivTextChat.visibility = View.VISIBLE
        binding.ivTextChat.setOnClickListener(this)
        binding.chatPanel.setOnClickListener(this)

        Analytics.trackScreen("OnlineGamePlayActivity")

        // Only a true flag is copied, so activityRestarted stays false unless onSaveInstanceState
        // ran.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_activity_restart") && savedInstanceState.getBoolean(
                "extra_activity_restart"
            )
        ) {
            activityRestarted = savedInstanceState.getBoolean("extra_activity_restart")
        }

        // The leave button goes through onBackPressed, so it follows the same priority and
        // confirmation rules as the back key.
        binding.ivLeaveGame.setOnClickListener {
            ClickAnimator.animateClick(binding.ivLeaveGame, this, object : Callback {
                override fun call(vararg params: Any) {
                    onBackPressed()
                }
            })
        }
    }

    /**
     * Shuts down the manager, stops the opponent-turn timer and drops any pending emoji hide
     * requests.
     */
    override fun onDestroy() {
        super.onDestroy()
        gamePlayManager?.onDestroy()
        turnTimer?.cancel()
        sentEmojiHandler?.removeCallbacksAndMessages(null)
        receivedEmojiHandler?.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This marks the next onCreate as a restore, so startGame treats a missing manager as a
        // finished game instead of closing.
        outState.putBoolean("extra_activity_restart", true)
        super.onSaveInstanceState(outState)
    }

    /**
     * The manager follows the activity's own start and stop.
     */
    override fun onStart() {
        super.onStart()
        gamePlayManager?.onStart()
    }

    override fun onStop() {
        super.onStop()
        gamePlayManager?.onStop()
    }

    /**
     * Board index of the piece picked during the move phase, or -1 when none; reset at each turn
     * start.
     */
    private var selectedPiece: Int = -1
    /**
     * Acts only on finger-up while input is on, the game is running and the PLAYER_ONE seat is to
     * move. Every event is reported as consumed, whether or not it did anything.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && resultShown && gameState != null && gameState!!.result == GameResult.IN_PROCESS) {
            val gameState = gameState!!
            if (gameState.activePlayer.position == Player.PLAYER_ONE) {
                // A tap that is not near any point is consumed without effect.
                val index =
                    gameState.findNearestPoint(event.x.toInt(), event.y.toInt())
                if (index == -1)
                    return true
                // Place phase
                if (gameState.activePlayer.unPlacedPieceCount > 0) {
                    if (gameState.isEmptyPoint(index)) {
                        // Placement moves use -1 as the source point; input turns off until the
                        // next turn starts.
                        val move = intArrayOf(-1, index)
                        resultShown = false
                        animateMove(move)
                    }
                } else {
                    // Move phase
                    if (gameState.canMoveFrom(index)) {
                        selectedPiece = index
                        gameState.showMoveHints(selectedPiece)
                    } else if (selectedPiece != -1) {
                        if (gameState.isMoveAllowed(
                                selectedPiece, index
                            )
                        ) {
                            // Normal Move
                            val move = intArrayOf(selectedPiece, index)
                            resultShown = false
                            animateMove(move)
                        } else { // Eating Move
                            // When a plain step is not allowed, findCapture is asked for a jump
                            // from the selected piece to the tapped point; null means no legal
                            // move and the selection stays.
                            val move: IntArray? =
                                gameState.findCapture(selectedPiece, index)
                            if (move != null) {
                                resultShown = false
                                animateBeat(move)
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Answers an opponent's offer: accepting ends the game as a draw and sends the draw notice,
     * declining is handed to DrawDeclineCallback.
     */
    private fun showDrawOfferPopup() {
        openChatView?.let {
            gamePlayManager?.closeChat(binding.popupContainer, false)
            openChatView = null
        }
        hideChatPanel()
        val popupView = DrawPopupBinding.inflate(layoutInflater)
        val selectedTheme = AppTheme.current()
        popupView.drawPopupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        popupView.drawPopupContainer.background = resources.getDrawable(selectedTheme.gridItemFg)
        popupView.tvPlayCTA.background = resources.getDrawable(selectedTheme.primaryShareBg)
        popupView.tvDrawMessage.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.tvDrawCTA.text = getString(R.string.accept)
        popupView.tvPlayCTA.text = getString(R.string.decline)
        popupView.tvDrawMessage.text = gamePlayManager!!.opponentInfo().playerName + " " + getString(R.string.opponent_offered_draw)
        popupView.tvPlayCTA.setOnClickListener {
            ClickAnimator.animateClick(popupView.tvPlayCTA, this, DrawDeclineCallback(this))
        }
        popupView.tvDrawCTA.setOnClickListener {
            ClickAnimator.animateClick(popupView.tvDrawCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    hidePopup()
                    gameState?.endAsDraw()
                    // Accepting sends a draw message; the opponent's onMoveReceived then ends
                    // the game as a draw and shows the result. The same two steps follow locally.
                    onlineGameData = OnlineGameData()
                    onlineGameData!!.draw = true
                    gamePlayManager?.sendMove(JsonSerializer().toJson(onlineGameData))
                    onlineGameData = null
                    showGameResult()
                }
            })
        }
        binding.popupContainer.addView(popupView.root)
        LorneZoManager.scaleInPopup(popupView.clDrawPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Shared ending popup for quits, connection loss and failed restores. Only the title depends
     * on isQuit; message, button text and image are fixed, and both buttons exit with an ad.
     */
    private fun showGameFinishedPopup(isQuit: Boolean) {
        openChatView?.let {
            gamePlayManager?.closeChat(binding.popupContainer, false)
            openChatView = null
        }
        hideChatPanel()
        val popupView = GameFinishBinding.inflate(layoutInflater)
        val selectedTheme = AppTheme.current()
        popupView.resultPopupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        popupView.resultPopupContainer.background = resources.getDrawable(selectedTheme.gridItemFg)
        popupView.tvResultCTA.background = resources.getDrawable(selectedTheme.primaryShareBg)
        popupView.tvResultTitle.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.tvResultMessage.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.tvResultPoints.setTextColor(resources.getColor(selectedTheme.titleColor))

        if (isQuit) {
            popupView.tvResultTitle.text = resources.getString(R.string.sorry_you_quit_the_game)
        } else {
            popupView.tvResultTitle.text = resources.getString(R.string.network_error)
        }

        popupView.tvResultMessage.text = resources.getString(R.string.opponent_left)
        popupView.tvResultCTA.text = resources.getString(R.string.continue_with_bot)
        popupView.tvResultPoints.text = ""
        popupView.tvResultPoints.visibility = View.VISIBLE
        popupView.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.lose_goat))

        popupView.tvResultCTA.setOnClickListener {
            ClickAnimator.animateClick(popupView.tvResultCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    finishGame(exitWithAdState)
                }
            })
        }

        popupView.ivResultClose.setOnClickListener {
            ClickAnimator.animateClick(popupView.ivResultClose, this, object : Callback {
                override fun call(vararg params: Any) {
                    finishGame(exitWithAdState)
                }
            })
        }

        binding.popupContainer.addView(popupView.root)
        LorneZoManager.scaleInPopup(popupView.clResultPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Offers a draw to the local player, either automatically from onMoveAnimationEnd or from the
     * draw icon in a bot game; the flag only changes the logged label and what "keep playing"
     * does.
     */
    internal fun showDrawPopup(isAutoDraw: Boolean) {
        Analytics.logEvent(
            "drawPopupShown", "Draw",
            "drawPopupShown",
            if (isAutoDraw) "autoDraw" else "manual"
        )
        openChatView?.let {
            gamePlayManager?.closeChat(binding.popupContainer, false)
            openChatView = null
        }
        hideChatPanel()

        val onlineDrawPopupView = DrawPopupBinding.inflate(layoutInflater)
        val selectedTheme = AppTheme.current()
        onlineDrawPopupView.drawPopupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        onlineDrawPopupView.drawPopupContainer.background = resources.getDrawable(selectedTheme.gridItemFg)
        onlineDrawPopupView.tvPlayCTA.background = resources.getDrawable(selectedTheme.primaryShareBg)
        onlineDrawPopupView.tvDrawMessage.setTextColor(resources.getColor(selectedTheme.titleColor))
        onlineDrawPopupView.tvPlayCTA.setOnClickListener {
            ClickAnimator.animateClick(onlineDrawPopupView.tvPlayCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    hidePopup()
                    // Only the automatic popup resumes play, because onMoveAnimationEnd returned
                    // before starting the next turn; a popup opened from the draw icon leaves the
                    // running turn untouched. In a bot game the bot is restarted when the opponent
                    // seat is to move.
                    if (isAutoDraw) {
                        if (gameState!!.activePlayer.position == Player.PLAYER_ONE) {
                            startPlayerOneTurn()
                        } else {
                            startPlayerTwoTurn()
                            if (botActive) {
                                startBotMove()
                            }
                        }
                    }
                }
            })
        }
        onlineDrawPopupView.tvDrawCTA.setOnClickListener {
            ClickAnimator.animateClick(onlineDrawPopupView.tvDrawCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    hidePopup()
                    gameState?.endAsDraw()
                    // The bot has no remote side, so the draw notice is sent only in a human game.
                    if (!botActive) {
                        onlineGameData = OnlineGameData()
                        onlineGameData!!.draw = true
                        gamePlayManager?.sendMove(JsonSerializer().toJson(onlineGameData))
                        onlineGameData = null
                    }
                    showGameResult()
                }
            })
        }
        binding.popupContainer.addView(onlineDrawPopupView.root)
        LorneZoManager.scaleInPopup(onlineDrawPopupView.clDrawPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Runs when the opponent leaves. Only an ongoing game is handed to the bot, and only once; a
     * repeated call does nothing.
     */
    private fun switchToBot() {
        if (gameState!!.result == GameResult.IN_PROCESS) {
            if (!botActive) {
                // The manager's onDestroy is called before the bot takes the opponent seat, and
                // botActive stops any further sends.
                gamePlayManager?.onDestroy()
                botActive = true
                val botName = resources.getString(R.string.bot_name)
                gameState!!.setPlayerName(botName)
                Analytics.logEvent(
                    "OnlineGameBotStarted",
                    "OnlineGameBotStarted",
                    "OnlineGameBotStarted",
                    "OnlineGameBotStarted"
                )
                // If it is already the opponent's turn and their move has not arrived, the bot
                // moves now; otherwise its first move starts from onMoveAnimationEnd after our
                // move.
                if (gameState!!.activePlayer.position == Player.PLAYER_TWO && !moveReceived) {
                    startBotMove()
                }
            }
        } else if (gameState!!.result == GameResult.NONE) {
            finishGame(exitState)
        }
    }

    /**
     * Plays one move for the opponent seat; input is turned off until the next turn starts.
     */
    internal fun startBotMove() {
        if (botEngine == null) {
            // Created once and reused; the same engine answers every later move.
            botEngine = MoveStrategy.create(gameState!!, 1)
        }
        val startTime = System.currentTimeMillis()
        resultShown = false
        // The search runs on a pool thread; only its result is posted back through the main-thread
        // executor, where views may be touched.
        CustomThreadPoolExecutor.threadPoolExecutor
            .execute(Runnable {
                computedMove = botEngine!!.bestMove()
                // the bot answers no sooner than 600 ms after its turn began
                val elapsed = System.currentTimeMillis() - startTime
                // Worked example: if bestMove takes 150 ms, remaining is 450, so the reply
                // lands 600 ms after the turn began. If it takes 700 ms, remaining is -100 and
                // only a 50 ms pause is added.
                val remaining = 600 - elapsed
                Thread.sleep(if (remaining > 0) remaining else 50L)
                CustomThreadPoolExecutor.mainThreadExecutor
                    .execute(Runnable {
                        val move = computedMove
                        // A null or empty answer means the bot has no move, which goes straight to
                        // the result popup; a two-entry answer is a step or placement and anything
                        // longer is a capture.
                        if (move == null || move.isEmpty()) {
                            showGameResult()
                        } else if (move.size == 2) {
                            animateMove(move)
                        } else {
                            animateBeat(move)
                        }
                    })
            })
    }

    /**
     * Rebuilds the bubbles from the two stored messages on every call. If the panel is already
     * open it only refreshes; otherwise it clears the input and slides the panel in.
     */
    private fun showChatMessages() {
        binding.chatMessagesContainer.removeAllViews()
        previousChatMessage?.let { addChatBubble(it) }
        lastChatMessage?.let { addChatBubble(it) }
        if (binding.chatPanel.visibility == View.VISIBLE) {
            return
        }
        binding.etChatMessage.setText("")
        // Slides up from one full panel height below over 500 ms; the listener clears the
        // animation at the end so the panel stays at its real position.
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        )
        animation.duration = 500
        animation.fillAfter = true
        animation.isFillEnabled = true
        binding.chatPanel.startAnimation(animation)
        binding.chatPanel.visibility = View.VISIBLE
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.chatPanel.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Runs once, when the toss popup closes: starts the game state, then begins whichever seat
     * moves first.
     */
    internal fun startGameTurn() {
        gameState!!.startGame()
        if (gameState!!.activePlayer.position == Player.PLAYER_ONE) {
            startPlayerOneTurn()
        } else if (gameState!!.activePlayer.position == Player.PLAYER_TWO) {
            startPlayerTwoTurn()
        }
    }

    /**
     * Logs the game start, with a separate first-time event guarded by its own flag, then shows
     * the toss result.
     */
    private fun showTossPopup() {
        Analytics.logEvent(
            "OnlineGameStarted", "OnlineGameStarted",
            "OnlineGameStarted", "OnlineGameStarted"
        )

        if (!Analytics.hasFlag(
                this@OnlineGamePlayActivity,
                "FIRSTTIME_ONLINEPLAYER_GAME_STARTED"
            )
        ) {
            Analytics.logEvent(
                "FirstOnlineGameStarted",
                "FirstOnlineGameStarted",
                "FirstOnlineGameStarted",
                "FirstOnlineGameStarted"
            )
            Analytics.setFlag(
                this@OnlineGamePlayActivity,
                "FIRSTTIME_ONLINEPLAYER_GAME_STARTED",
                true
            )
        }
        tossPending = true
        val popupView = TossBinding.inflate(layoutInflater)
        popupView.tossPopupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        popupView.tossPopupContainer.background = resources.getDrawable(selectedTheme.gridItemFg)
        popupView.tvTossMessage.setTextColor(resources.getColor(selectedTheme.titleColor))
        FeedbackPlayer.playSound(this@OnlineGamePlayActivity, SoundType.WIN_GAME)
        // When the current player sits in PLAYER_ONE the goat message and icon show; otherwise the
        // tiger ones.
        if (gameState!!.currentPlayer.position == Player.PLAYER_ONE) {
            popupView.tvTossMessage.text = getString(R.string.you_have_tossed_and_selected_goat)
            popupView.ivTossPiece.setImageDrawable(
                resources.getDrawable(
                    selectedTheme.getPlayerTypeIcon(
                        PlayerType.GOAT
                    )
                )
            )
        } else {
            popupView.tvTossMessage.text = getString(R.string.your_opponent_selected_tiger)
            popupView.ivTossPiece.setImageDrawable(
                resources.getDrawable(
                    selectedTheme.getPlayerTypeIcon(
                        PlayerType.TIGER
                    )
                )
            )
        }
        binding.popupContainer.addView(popupView.root)
        LorneZoManager.scaleInPopup(popupView.clTossPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
        popupView.ivTossClose.setOnClickListener {
            ClickAnimator.animateClick(popupView.ivTossClose, this, object : Callback {
                override fun call(vararg params: Any) {
                    if (tossPending) {
                        tossPending = false
                        hidePopup()
                        startGameTurn()
                    }
                }
            })
        }

        // Closes itself after 2.5 s if the player has not; tossPending lets only the first of the
        // two paths start the game.
        popupView.root.postDelayed({
            if (tossPending) {
                tossPending = false
                hidePopup()
                startGameTurn()
            }
        }, 2500L)
    }

    /**
     * Begins the local seat's turn: resets per-turn state, turns input on and decides whether the
     * draw icon shows.
     */
    internal fun startPlayerOneTurn() {
        try {
            // Stops the opponent-turn timer left from the previous turn; an exception here is
            // logged so the turn still starts.
            turnTimer?.cancel()
        } catch (ex: Exception) {
            ErrorLogger.logException(OnlineGamePlayActivity::class.java.simpleName, ex)
        }

        moveReceived = false
        // Arms the 30/15/5 s warnings in onTick for this own turn.
        warningSecondsLeft = 30
        binding.ivPlayerOneTurn.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerLabel(Player.PLAYER_ONE)))
        binding.ivPlayerTwoTurn.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
        binding.ivPlayerImage.background =
            resources.getDrawable(selectedTheme.getPlayerIcon(Player.PLAYER_ONE))
        binding.ivOpponentImage.background = resources.getDrawable(selectedTheme.highlightBg)

        // In a bot game there is no time limit to show, so both bars are hidden.
        if (!botActive) {
            binding.ownTimerProgress.visibility = View.VISIBLE
            binding.opponentTimerProgress.visibility = View.INVISIBLE
        } else {
            binding.ownTimerProgress.visibility = View.INVISIBLE
            binding.opponentTimerProgress.visibility = View.INVISIBLE
        }

        selectedPiece = -1
        receivedMove = null
        computedMove = null
        // Turns input on; handleTouch ignores taps until this is true.
        resultShown = true
        onlineGameData = null

        // No draw icon this turn while the automatic draw popup has not appeared yet and any of
        // these holds: the opponent reports an sdkVersion below 25, drawRequestCount has reached
        // 3, or less than RemoteConfigHelper.showDrawButtonTime has passed since this activity was
        // created. Once drawPopupShown is set, the icon is shown on every own turn.
        if (!drawPopupShown && (gamePlayManager!!.opponentInfo().sdkVersion < 25 || drawRequestCount >= 3 || Calendar.getInstance().timeInMillis <= createdTime + RemoteConfigHelper.showDrawButtonTime))
            return

        showMatchDrawIcon()
    }

    /**
     * Begins the opponent seat's turn. The local countdown only moves the opponent bar; its
     * onFinish does nothing, so reaching zero ends nothing here.
     */
    internal fun startPlayerTwoTurn() {
        moveReceived = false
        binding.ivPlayerOneTurn.setImageDrawable(resources.getDrawable(selectedTheme.noteColor))
        binding.ivPlayerTwoTurn.setImageDrawable(resources.getDrawable(selectedTheme.getPlayerLabel(Player.PLAYER_TWO)))
        binding.ivPlayerImage.background = resources.getDrawable(selectedTheme.highlightBg)
        binding.ivOpponentImage.background = resources.getDrawable(selectedTheme.getPlayerIcon(Player.PLAYER_TWO))

        if (!botActive) {
            binding.ownTimerProgress.visibility = View.INVISIBLE
            binding.opponentTimerProgress.visibility = View.VISIBLE
        } else {
            binding.ownTimerProgress.visibility = View.INVISIBLE
            binding.opponentTimerProgress.visibility = View.INVISIBLE
        }

        // Example: with 30,000 ms the bar starts near 30,000 and drops by about 1,000 each second.
        turnTimer = object : CountDownTimer(opponentMoveWaitingTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding.opponentTimerProgress.setProgress(millisUntilFinished.toInt())
            }

            override fun onFinish() {}
        }
        turnTimer!!.start()

        selectedPiece = -1
        receivedMove = null
        computedMove = null
        onlineGameData = null
        // resultShown is set here as well, but handleTouch still refuses taps because the active
        // seat is PLAYER_TWO.
        resultShown = true
    }

    /**
     * Records the result, tells the manager the game is over, builds the result popup and hides
     * the opponent panel.
     */
    internal fun showGameResult() {
        gameState!!.recordResult()
        gamePlayManager?.setGameFinished(true)
        val popupView = GameFinishBinding.inflate(layoutInflater)
        val selectedTheme = AppTheme.current()
        popupView.resultPopupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        popupView.resultPopupContainer.background = resources.getDrawable(selectedTheme.gridItemFg)
        popupView.tvResultCTA.background = resources.getDrawable(selectedTheme.primaryShareBg)
        popupView.tvResultTitle.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.tvResultMessage.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.tvResultPoints.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.tvResultMessage.visibility = View.VISIBLE
        popupView.ivResultImage.visibility = View.INVISIBLE
        popupView.tvResultCTA.text = "PLAY AGAIN"
        popupView.tvResultCTA.setOnClickListener {
            ClickAnimator.animateClick(popupView.tvResultCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    finishGame(homeWithAdState)
                }
            })
        }

        val result = gameState!!.result
        val playerInfo = gameState!!.opponentInfo!!
        // Points come from the result and the opponent's score. The draw branch always shows them,
        // a win shows them only when above zero, and a loss leaves the points view as the layout
        // has it.
        val resultPoint = AgentSettings.calculateScore(result, playerInfo.score)
        if (gameState!!.result == GameResult.DRAW) {
            FeedbackPlayer.playSound(this@OnlineGamePlayActivity, SoundType.WIN_GAME)
            popupView.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.congrats_goats))
            popupView.tvResultTitle.text = resources.getString(R.string.great_its_a_draw)
            popupView.tvResultMessage.text = resources.getString(R.string.draw_message)
            popupView.tvResultPoints.visibility = View.VISIBLE
            popupView.tvResultPoints.text =
                "${resources.getString(R.string.result_point_text)}: $resultPoint"

            Analytics.logEvent(
                "OnlineResult", "OnlineResult",
                "OnlineResult_Draw", "Draw"
            )
        } else if (gameState!!.result == GameResult.PLAYER_ONE_WON) {
            FeedbackPlayer.playSound(this@OnlineGamePlayActivity, SoundType.WIN_GAME)
            popupView.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.congrats_goats))
            popupView.tvResultTitle.text = "Congratulations you won..."
            // The message line is only filled when isBlocked is set; otherwise it keeps the
            // layout's text.
            if (gameState!!.isBlocked) {
                popupView.tvResultMessage.text = "Opponent Blocked."
            }
            popupView.tvResultPoints.visibility = View.VISIBLE
            if (resultPoint > 0)
                popupView.tvResultPoints.text = "${resources.getString(R.string.result_point_text)}: $resultPoint"
            else
                popupView.tvResultPoints.text = ""

            Analytics.logEvent(
                "OnlineResult", "OnlineResult",
                "OnlineResult_Won", "Won"
            )

            if (!Analytics.hasFlag(
                    this@OnlineGamePlayActivity,
                    "FIRSTTIME_ONLINEPLAYER_RESULT"
                )
            ) {
                Analytics.logEvent(
                    "FirstOnlineResult", "FirstOnlineResult",
                    "FirstOnlineResult_Won", "Won"
                )
                Analytics.setFlag(
                    this@OnlineGamePlayActivity,
                    "FIRSTTIME_ONLINEPLAYER_RESULT",
                    true
                )
            }
        } else if (gameState!!.result == GameResult.PLAYER_TWO_WON) {
            FeedbackPlayer.playSound(this@OnlineGamePlayActivity, SoundType.LOSE_GAME)
            popupView.ivResultImage.setImageDrawable(resources.getDrawable(R.drawable.lose_goat))
            popupView.tvResultTitle.text = "You lost this game..."
            if (gameState!!.isBlocked) {
                popupView.tvResultMessage.text = "No possible Moves"
            }

            Analytics.logEvent(
                "OnlineResult", "OnlineResult",
                "OnlineResult_Lost", "Lost"
            )

            if (!Analytics.hasFlag(
                    this@OnlineGamePlayActivity,
                    "FIRSTTIME_ONLINEPLAYER_RESULT"
                )
            ) {
                Analytics.logEvent(
                    "FirstOnlineResult", "FirstOnlineResult",
                    "FirstOnlineResult_Lost", "Lost"
                )
                Analytics.setFlag(
                    this@OnlineGamePlayActivity,
                    "FIRSTTIME_ONLINEPLAYER_RESULT",
                    true
                )
            }
        }
        openChatView?.let {
            gamePlayManager?.closeChat(binding.popupContainer, false)
            openChatView = null
        }
        hideChatPanel()
        // The opponent panel, avatar, timer and piece icon stay hidden once the result shows.
        binding.opponentPanel.visibility = View.GONE
        binding.ivOpponentImage.visibility = View.GONE
        binding.opponentTimerProgress.visibility = View.GONE
        binding.ivOpponentPieceType.visibility = View.GONE

        binding.popupContainer.addView(popupView.root)
        binding.popupContainer.visibility = View.VISIBLE

        // The popup is added invisible and slid in 200 ms later, after which scheduleResultReveal
        // takes over.
        popupView.clResultPopupRoot.visibility = View.INVISIBLE
        popupView.root.postDelayed({
            LorneZoManager.slideInPopup(popupView.clResultPopupRoot)
            scheduleResultReveal(popupView)
        }, 200)

        popupView.ivResultClose.setOnClickListener {
            ClickAnimator.animateClick(popupView.ivResultClose, this, object : Callback {
                override fun call(vararg params: Any) {
                    finishGame(exitWithAdState)
                }
            })
        }
    }

    /**
     * Invalid or out-of-turn arrays are dropped without any reply to the sender.
     */
    private fun applyReceivedMove() {
        val move = receivedMove ?: return
        if (!isValidOpponentMove(move)) {
            return
        }
        if (move.size == 2) {
            animateMove(move)
        } else {
            animateBeat(move)
        }
    }

    // applies the same rules to an opponent's move that handleTouch applies to our own
    private fun isValidOpponentMove(move: IntArray): Boolean {
        // Rejects a move unless the game is running and the opponent seat is to move.
        val state = gameState ?: return false
        if (state.result != GameResult.IN_PROCESS || state.activePlayer.position != Player.PLAYER_TWO) {
            return false
        }
        // Any exception thrown by the board checks counts as invalid.
        return try {
            if (state.activePlayer.unPlacedPieceCount > 0) {
                // During placement the only legal shape is [-1, point], the same array handleTouch
                // builds for a local placement. The point must also pass isEmptyPoint.
                move.size == 2 && move[0] == -1 && state.isEmptyPoint(move[1])
            } else if (move.size == 2) {
                // A plain step must start on a piece that can move and pass isMoveAllowed, the
                // same checks handleTouch uses.
                state.canMoveFrom(move[0]) && state.isMoveAllowed(move[0], move[1])
            } else if (move.size >= 3) {
                // A capture is accepted only when it equals exactly the array findCapture builds
                // from its first and third entries. Any other middle or trailing entry fails.
                state.canMoveFrom(move[0]) &&
                        state.findCapture(move[0], move[2])?.contentEquals(move) == true
            } else {
                // Arrays of length 0 or 1 are never a move.
                false
            }
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Applies a finished move, sends it if it was ours, then continues with the automatic draw
     * popup, the result or the next turn.
     */
    override fun onMoveAnimationEnd(move: IntArray) {
        // The draw icon is hidden after every move; startPlayerOneTurn decides whether to show it
        // again.
        hideMatchDrawIcon()
        gameState!!.makeMove(move)
        updatePieceCounters()
        // Highlights the landing point: index 1 for a step or placement, index 2 for a capture.
        gameState!!.highlightPoint(if (move.size == 2) move[1] else move[2])

        onlineGameData = OnlineGameData()
        onlineGameData!!.move = move
        // the turn has passed to the opponent, so this move was ours and goes out
        if (gameState!!.activePlayer.position == Player.PLAYER_TWO && !botActive) {
            gamePlayManager?.sendMove(JsonSerializer().toJson(onlineGameData))
            onlineGameData = null
        } else if (!drawPopupShown) {
            if (gameState!!.isGameOver) {
                drawPopupShown = true
                showDrawPopup(true)
                return
            }
        }

        // Otherwise the seat now to move gets its turn, and in a bot game the bot is started when
        // that seat is PLAYER_TWO.
        if (gameState!!.result.isGameFinished()) {
            showGameResult()
        } else {
            if (gameState!!.activePlayer.position == Player.PLAYER_ONE) {
                startPlayerOneTurn()
            } else {
                startPlayerTwoTurn()
                if (botActive) {
                    onlineGameData = null
                    startBotMove()
                }
            }
        }
    }

    private fun showMatchDrawIcon() {
        binding.ivMatchDraw.visibility = View.VISIBLE
    }

    private fun hideMatchDrawIcon() {
        binding.ivMatchDraw.visibility = View.INVISIBLE
    }

    /**
     * Adds a themed popup with five animated dots and the message; it stays until hidePopup
     * removes it.
     */
    private fun showLoadingPopup(message: String) {
        val popupView = LoadingBinding.inflate(layoutInflater)
        val selectedTheme = AppTheme.current()
        popupView.loadingPopupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        popupView.loadingPopupContainer.background = resources.getDrawable(selectedTheme.gridItemFg)
        popupView.tvLoadingMessage.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.loadingDots.setDotsCount(5)
        popupView.loadingDots.startLoading()
        popupView.tvLoadingMessage.text = message
        binding.popupContainer.addView(popupView.root)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Asks the local player before offering a draw to a human opponent; only "yes" sends the offer
     * and hides the draw icon.
     */
    internal fun showAskDrawPopup() {
        Analytics.logEvent(
            "askDrawPopupShown", "Draw",
            "askDrawPopupShown", "askDrawPopupShown"
        )
        openChatView?.let {
            gamePlayManager?.closeChat(binding.popupContainer, false)
            openChatView = null
        }
        hideChatPanel()

        val popupView = DrawPopupBinding.inflate(layoutInflater)
        val selectedTheme = AppTheme.current()
        popupView.drawPopupBackground.background = resources.getDrawable(selectedTheme.dialogBg)
        popupView.drawPopupContainer.background = resources.getDrawable(selectedTheme.gridItemFg)
        popupView.tvPlayCTA.background = resources.getDrawable(selectedTheme.primaryShareBg)
        popupView.tvDrawMessage.setTextColor(resources.getColor(selectedTheme.titleColor))
        popupView.tvDrawCTA.text = getString(R.string.yes)
        popupView.tvPlayCTA.text = getString(R.string.no)
        popupView.tvDrawMessage.text = getString(R.string.do_you_offer_draw) + " " + gamePlayManager!!.opponentInfo().playerName
        popupView.tvPlayCTA.setOnClickListener {
            ClickAnimator.animateClick(popupView.tvPlayCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    hidePopup()
                }
            })
        }
        popupView.tvDrawCTA.setOnClickListener {
            ClickAnimator.animateClick(popupView.tvDrawCTA, this, object : Callback {
                override fun call(vararg params: Any) {
                    // Sends the offer; each offer counts toward the limit of 3 checked in startPlayerOneTurn.
                    DrawAskYesCallback(this@OnlineGamePlayActivity).call()
                    hideMatchDrawIcon()
                    hidePopup()
                }
            })
        }
        binding.popupContainer.addView(popupView.root)
        LorneZoManager.scaleInPopup(popupView.clDrawPopupRoot)
        binding.popupContainer.visibility = View.VISIBLE
    }

    /**
     * Slides the panel down over 500 ms; the panel becomes GONE and the keyboard is hidden only
     * when the animation ends. An already GONE panel is left alone.
     */
    private fun hideChatPanel() {
        if (binding.chatPanel.visibility == View.GONE) {
            return
        }

        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        )
        animation.duration = 500
        animation.fillAfter = true
        animation.isFillEnabled = true
        binding.chatPanel.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                binding.chatPanel.visibility = View.GONE
                binding.chatPanel.clearAnimation()
                hideKeyboard()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    /**
     * Type 1 uses the own-message layout and avatar, any other type the opponent's.
     */
    private fun addChatBubble(message: ChatMessage) {
        val chatLayoutView: View = if (message.type == 1)
            layoutInflater.inflate(R.layout.chat_item_self, binding.chatMessagesContainer, false)
        else
            layoutInflater.inflate(R.layout.chat_item_opponent, binding.chatMessagesContainer, false)
        (chatLayoutView.findViewById<View>(R.id.tvChatMessage) as TextView).text = message.text
        val playerInfo = if (message.type == 1)
            gamePlayManager!!.myInfo()
        else
            gamePlayManager!!.opponentInfo()
        SelriVioSDK.getInstance().setPlayerImage(
            this@OnlineGamePlayActivity,
            playerInfo,
            (chatLayoutView.findViewById<View>(R.id.ivChatPlayerImage) as ImageView),
            true
        )
        binding.chatMessagesContainer.addView(chatLayoutView)
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Uses the input field's window token, which is where the chat keyboard was opened.
        inputMethodManager.hideSoftInputFromWindow(binding.etChatMessage.windowToken, 0)
    }

    /**
     * Each call cancels the earlier hide and posts a new one, so the bubble disappears 3 s after
     * the latest emoji: two emoji 2 s apart keep it up for 5 s in all.
     */
    fun scheduleHideReceivedEmoji() {
        if (receivedEmojiHandler == null) {
            receivedEmojiHandler = Handler()
        }
        receivedEmojiHandler!!.removeCallbacksAndMessages(null)
        receivedEmojiHandler!!.postDelayed({
            binding.receivedEmojiView.visibility = View.GONE
        }, 3000)
    }

    /**
     * Same restartable 3 s hide as for received emoji, with its own handler so the two bubbles
     * time out separately.
     */
    fun scheduleHideSentEmoji() {
        if (sentEmojiHandler == null) {
            sentEmojiHandler = Handler()
        }
        sentEmojiHandler!!.removeCallbacksAndMessages(null)
        sentEmojiHandler!!.postDelayed({
            binding.sentEmojiView.visibility = View.GONE
        }, 3000)
    }

}
