/*
 * Plays OnlineGamePlayActivity against the SDK's InProcessRoom, through which the test sends the
 * opponent's moves, draw offers and departure and reads what the game sent. Each test opens the
 * game through open(), which idles through the loading popup and the toss. After that, tap turns a
 * board point into its screen coordinates and dispatches a touch to BoardView. The room's setup
 * and the remote config defaults are static, so setUp and tearDown reset both, and variant two is
 * selected before every test. gameState and the room are read directly to check board contents,
 * whose turn it is, the result, and what was sent.
 */
package com.selrivio.tigerandgoats.view.activity

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.game.board.BoardView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.sdk.client.LeaderboardClient
import com.selrivio.sdk.client.multiplayer.game.InProcessRoom
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.sdk.ui.MatchmakingActivity
import com.selrivio.tigerandgoats.R
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigDefaults
import com.selrivio.tigerandgoats.model.GameResult
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.OnlineGameData
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType
import json.JsonSerializer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The online game against the SDK's in-process room, the opponent played through the room. */
@RunWith(RobolectricTestRunner::class)
class OnlineGameTest {
    /**
     * Serialized OnlineGameData with only draw set; it is compared with the last move sent and
     * also sent in as the opponent's acceptance.
     */
    private val drawMove = JsonSerializer().toJson(OnlineGameData().apply { draw = true })

    @Before
    fun setUp() {
        InProcessRoom.resetSetup()
        // Long enough to see the loading popup before the opponent is ready.
        InProcessRoom.readyDelay = 10_000
        GameVariant.setSelectedGameVariant(GameVariant.VARIANT_TWO)
    }

    @After
    fun tearDown() {
        InProcessRoom.resetSetup()
        // Restores defaults because drawOffersBothWays overrides show_draw_button_time.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults())
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Collects non-blank TextView texts depth-first and skips any subtree whose root is not
     * VISIBLE, so text inside hidden popups never counts.
     */
    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /**
     * Matches a whole text exactly, not a substring.
     */
    private fun shows(activity: Activity, text: String) = texts(activity.window.decorView).contains(text)

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        idle(1000)
    }

    /**
     * Opens the game on a new room id without going through Home or matchmaking.
     */
    private fun direct() = Intent(RuntimeEnvironment.getApplication(), OnlineGamePlayActivity::class.java)
        .putExtra("match_room_id", InProcessRoom.newRoomId())

    /** Opens the game screen on its room and runs through the loading popup and the toss. */
    private fun open(intent: Intent): OnlineGamePlayActivity {
        val activity = Robolectric.buildActivity(OnlineGamePlayActivity::class.java, intent).setup().get()
        idle(300)
        assertTrue(shows(activity, "Getting opponent information"))
        idle(10_000)
        // The toss message depends on InProcessRoom.tossWon, and it must be gone 2.6 s later.
        val toss = activity.getString(
            if (InProcessRoom.tossWon) R.string.you_have_tossed_and_selected_goat else R.string.your_opponent_selected_tiger
        )
        assertTrue(shows(activity, toss))
        idle(2_600)
        assertFalse(shows(activity, toss))
        return activity
    }

    private fun tap(activity: OnlineGamePlayActivity, point: Int) {
        val host = activity.binding.boardView
        // The first BoardView among the host's children; first() throws if there is none.
        val board = (0 until host.childCount).map { host.getChildAt(it) }.first { it is BoardView }
        val p = activity.gameState!!.getPoint(point)
        // A tap is sent as a single ACTION_UP at the point's coordinates from gameState, with no
        // ACTION_DOWN before it, then 2 s are idled.
        board.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, p.x, p.y, 0))
        idle(2000)
    }

    private fun placeGoat(activity: OnlineGamePlayActivity): Int {
        // Scans points 0 through 22 and taps the first empty one; it throws if none is empty.
        val point = (0 until 23).first { activity.gameState!!.isEmptyPoint(it) }
        tap(activity, point)
        return point
    }

    /** A tiger's step to an empty neighbour, as [from, to]. */
    private fun tigerStep(activity: OnlineGamePlayActivity): IntArray {
        val state = activity.gameState!!
        val status = state.tigerPositions
        // tigerPositions is indexed by point, and entries equal to the tiger id mark tigers; -1
        // neighbours are absent and skipped, and the first empty neighbour found is used.
        for (t in status.indices) if (status[t] == PlayerType.TIGER.id()) {
            for (n in state.boardModel.neighborsOf(t)) if (n != -1 && state.isEmptyPoint(n)) return intArrayOf(t, n)
        }
        error("no tiger step")
    }

    /**
     * Example: [3, 8] gives {"move":[3,8]}; a goat placement is [-1, point], as the sent move is
     * checked below.
     */
    private fun moveJson(move: IntArray) = "{\"move\":[${move.joinToString(",")}]}"

    @Test
    fun quickMatchFromHomeOneMoveEachWayAndADrawRecorded() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle(500)
        home.binding.clOnline.performClick()
        idle(500)
        val match = shadowOf(home).nextStartedActivityForResult
        // Home's online button asks for matchmaking with 9002; once the SDK screen's result is fed
        // back, Home starts the game with 9007.
        assertEquals(9002, match.requestCode)
        val matchmaking = Robolectric.buildActivity(MatchmakingActivity::class.java, match.intent).setup().get()
        shadowOf(home).receiveResult(match.intent, shadowOf(matchmaking).resultCode, shadowOf(matchmaking).resultIntent)
        idle(100)
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(9007, started.requestCode)
        val activity = open(started.intent)
        val room = InProcessRoom.latest()
        val state = activity.gameState!!
        assertTrue(shows(activity, "Opponent"))
        // The player is goats and moves first, so the room runs the player's own timer.
        assertEquals(PlayerType.GOAT, state.getPlayerAt(Player.PLAYER_ONE).playerType)
        assertTrue(room.isOwnTimerRunning)

        // The player's goat by touch goes to the room as OnlineGameData.
        val goat = placeGoat(activity)
        assertFalse(state.isEmptyPoint(goat))
        // Exactly one message was sent, the move [-1, goat], and the turn passes to PLAYER_TWO.
        val sent = JsonSerializer().fromJson(room.sentMoves().single(), OnlineGameData::class.java)!!
        assertTrue(intArrayOf(-1, goat).contentEquals(sent.move))
        assertEquals(Player.PLAYER_TWO, state.activePlayer.position)

        // The opponent's tiger step comes back through the room, and the turn with it.
        val step = tigerStep(activity)
        // The opponent's step arrives through the room: the tiger leaves its point, takes the
        // empty one, and the turn returns.
        room.opponentMove(moveJson(step))
        idle(2000)
        assertTrue(state.isEmptyPoint(step[0]) && !state.isEmptyPoint(step[1]))
        assertEquals(Player.PLAYER_ONE, state.activePlayer.position)
        assertTrue(room.isOwnTimerRunning)

        // The opponent offers a draw; accepting sends the draw and ends the game drawn, recorded.
        val records = PlayerDao.getOnlineMatchResults().size
        val score = LeaderboardClient.totalScore()
        room.opponentOffersDraw()
        idle(1000)
        assertTrue(shows(activity, "Opponent " + activity.getString(R.string.opponent_offered_draw)))
        // Accepting sends drawMove, ends the game DRAW and finishes the room.
        click(activity, R.id.tvDrawCTA)
        assertEquals(drawMove, room.sentMoves().last())
        assertEquals(GameResult.DRAW, state.result)
        assertTrue(room.isFinished)
        assertTrue(shows(activity, activity.getString(R.string.great_its_a_draw)))
        assertEquals(SDKGameResult.DRAW, PlayerDao.getOnlineMatchResults().drop(records).single().gameResult)
        assertTrue(LeaderboardClient.totalScore() > score)

        // Play again: back to Home with 104, and Home asks for a new match.
        click(activity, R.id.tvResultCTA)
        idle(5000)
        assertTrue(activity.isFinishing)
        // Play again finishes the game with result 104; fed back to Home, it opens matchmaking
        // once more.
        assertEquals(104, shadowOf(activity).resultCode)
        shadowOf(home).receiveResult(started.intent, 104, shadowOf(activity).resultIntent)
        idle(100)
        val again = shadowOf(home).nextStartedActivityForResult
        assertEquals(MatchmakingActivity::class.java.name, again.intent.component!!.className)
    }

    @Test
    fun drawOffersBothWays() {
        FirebaseRemoteConfig.getInstance()
            .setDefaultsAsync(RemoteConfigDefaults.getDefaults() + ("show_draw_button_time" to 1))
        val activity = open(direct())
        val room = InProcessRoom.latest()

        // The opponent's offer, declined: the decline goes to the room and the game goes on.
        room.opponentOffersDraw()
        idle(1000)
        // Declining sends DRAW_DECLINE as a chat and the game stays IN_PROCESS.
        click(activity, R.id.tvPlayCTA)
        assertEquals(InProcessRoom.DRAW_DECLINE, room.sentChats().last())
        assertEquals(GameResult.IN_PROCESS, activity.gameState!!.result)

        // The player's offer: sent, declined with a message, then accepted by the opponent.
        assertEquals(View.VISIBLE, activity.binding.ivMatchDraw.visibility)
        activity.binding.ivMatchDraw.performClick()
        idle(1000)
        click(activity, R.id.tvDrawCTA)
        // The player's offer goes out as a DRAW_OFFER chat, not a move; the opponent's decline
        // shows a toast, and its acceptance arrives as drawMove.
        assertEquals(InProcessRoom.DRAW_OFFER, room.sentChats().last())
        room.opponentDeclinesDraw()
        idle(500)
        assertEquals(activity.getString(R.string.draw_request_declined), ShadowToast.getTextOfLatestToast())
        room.opponentMove(drawMove)
        idle(1000)
        assertEquals(GameResult.DRAW, activity.gameState!!.result)
        assertTrue(shows(activity, activity.getString(R.string.great_its_a_draw)))
    }

    @Test
    fun opponentLeavingHandsTheGameToTheComputer() {
        // With the toss lost, the opponent has the goats and moves first.
        InProcessRoom.tossWon = false
        val activity = open(direct())
        val room = InProcessRoom.latest()
        val goats = activity.gameState!!.getPlayer(PlayerType.GOAT)
        assertEquals(Player.PLAYER_TWO, activity.gameState!!.activePlayer.position)

        // The opponent (the goats, first to move) leaves: the computer moves for it.
        room.opponentLeaves()
        // Real sleeps between idles give the computer's move, worked out off the main thread, time
        // to post back.
        repeat(20) {
            Thread.sleep(100)
            idle(100)
        }
        idle(1000)
        // The computer placed one goat and passed the turn, its name is shown, and nothing was
        // sent to the room.
        assertEquals(1, goats.placedPieceCount)
        assertEquals(Player.PLAYER_ONE, activity.gameState!!.activePlayer.position)
        assertTrue(shows(activity, activity.getString(R.string.bot_name)))
        assertTrue(room.sentMoves().isEmpty())
    }

    @Test
    fun illegalOrOutOfTurnOpponentMovesAreIgnored() {
        val activity = open(direct())
        val room = InProcessRoom.latest()
        val state = activity.gameState!!

        // A tiger step before the player's move is out of turn: the board and the turn stay as
        // they were.
        val early = tigerStep(activity)
        room.opponentMove(moveJson(early))
        idle(2000)
        assertTrue(state.isEmptyPoint(early[1]))
        assertEquals(Player.PLAYER_ONE, state.activePlayer.position)

        val goat = placeGoat(activity)
        val tiger = tigerStep(activity)[0]
        // A step onto the goat's point and a text that is not JSON are both ignored: both pieces
        // stay and PLAYER_TWO keeps the turn.
        room.opponentMove(moveJson(intArrayOf(tiger, goat)))
        room.opponentMove("not a move")
        idle(2000)
        assertFalse(state.isEmptyPoint(tiger) || state.isEmptyPoint(goat))
        assertEquals(Player.PLAYER_TWO, state.activePlayer.position)
    }

    @Test
    fun leavingMidGameAsksFirstAndRecordsAQuit() {
        val activity = open(direct())
        val room = InProcessRoom.latest()
        val records = PlayerDao.getOnlineMatchResults().size
        // Leaving asks first, and the game stays IN_PROCESS until the quit link in the native-ad
        // layout is tapped.
        activity.binding.ivLeaveGame.performClick()
        idle(1000)
        assertTrue(shows(activity, activity.getString(R.string.are_you_sure_you_want_to_leave)))
        assertEquals(GameResult.IN_PROCESS, activity.gameState!!.result)
        activity.nativeAdBinding!!.tvQuitCTA.performClick()
        idle(5000) // the interstitial's time on screen
        // The quit records PLAYER_ONE_LEFT, stores one PLAYER_LEFT match result, marks the player
        // as left in the room and finishes the screen.
        assertEquals(GameResult.PLAYER_ONE_LEFT, activity.gameState!!.result)
        val quit = PlayerDao.getOnlineMatchResults().drop(records).single()
        assertEquals(SDKGameResultMethod.PLAYER_LEFT, quit.gameResultMethod)
        assertTrue(room.hasPlayerLeft())
        assertTrue(activity.isFinishing)
    }
}
