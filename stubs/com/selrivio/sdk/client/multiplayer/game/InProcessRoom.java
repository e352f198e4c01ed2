// Stand-in for the game SDK's online match room (the server side of a GamePlayManager session).
// The room lives in this process: what the app sends (moves, chat lines, draw texts, leaving) is
// kept here, and the opponent's side is driven through the public methods below, so that tests
// can play the opponent. Every callback to the app is posted on the main looper.
//
// Protocol kept by the room:
// - opponentReady() comes readyDelay ms after the room opens; when the player won the toss, the
//   own-turn timer starts with it (the toss winner moves first).
// - Own-turn timer: onTick(remaining) at once with moveWaitingTime, then every second counting
//   down; at zero, quitGame() (the player's time ran out). It starts again after each opponent
//   move and stops on sendMove, setGameFinished(true), leaving and onDestroy.
// - Chat lines are text; the two draw texts and the emoji descriptions are read back as draw
//   offers/declines and emoji on the receiving side.
// - After setGameFinished(true) opponent moves are dropped; after onDestroy or leaveGame no
//   callback is made any more (the session's player infos still answer).
package com.selrivio.sdk.client.multiplayer.game;

import android.os.Handler;
import android.os.Looper;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.LeaderboardClient;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.entity.SDKUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InProcessRoom {
    /** The chat line that offers a draw. */
    public static final String DRAW_OFFER = "Asking for  Draw!?";
    /** The chat line that declines a draw offer. */
    public static final String DRAW_DECLINE = "Declined Draw  Request!!";

    // Setup of the rooms opened from now on; tests may change it (resetSetup restores it).
    /** True: the player wins the toss (plays the goats and moves first). */
    public static boolean tossWon;
    /** Time for one move in ms, the same for both players. */
    public static long moveWaitingTime;
    /** Delay in ms from opening the room to opponentReady(). */
    public static long readyDelay;
    public static String opponentName;
    public static int opponentScore;
    public static int opponentSdkVersion;

    static final EmojiChat[] EMOJIS = {
            new EmojiChat(1, 2, 0, "\uD83D\uDE00", "\uD83D\uDE00 Smile"),
            new EmojiChat(2, 2, 0, "\uD83D\uDE02", "\uD83D\uDE02 Laugh"),
            new EmojiChat(3, 2, 0, "\uD83D\uDE2E", "\uD83D\uDE2E Wow"),
            new EmojiChat(4, 2, 0, "\uD83D\uDE22", "\uD83D\uDE22 Sad"),
            new EmojiChat(5, 2, 0, "\uD83D\uDE20", "\uD83D\uDE20 Angry"),
            new EmojiChat(6, 2, 0, "\uD83D\uDC4D", "\uD83D\uDC4D Good move"),
    };

    private static final Map<String, InProcessRoom> ROOMS = new HashMap<>();
    private static InProcessRoom latest;
    private static int roomCount;

    static {
        resetSetup();
    }

    public final String roomId;
    final boolean tossWonHere;
    final long waitingTime;
    final PlayerInfo myInfo;
    final PlayerInfo opponentInfo;
    final GamePlayCallback callback;
    private final GamePlayManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> sentMoves = new ArrayList<>();
    private final List<String> sentChats = new ArrayList<>();
    private final Runnable tick = this::tick;
    private boolean finished;
    private boolean closed;
    private boolean playerLeft;
    private boolean ownTimerRunning;
    private long ownRemaining;

    private InProcessRoom(String roomId, GamePlayCallback callback) {
        this.roomId = roomId;
        this.callback = callback;
        tossWonHere = tossWon;
        waitingTime = moveWaitingTime;
        SDKUser user = SelriVioSDK.getInstance().getUser();
        myInfo = new PlayerInfo(user == null ? "Guest" : user.getPlayerName(), null,
                LeaderboardClient.totalScore(), SelriVioSDK.SDK_VERSION);
        opponentInfo = new PlayerInfo(opponentName, null, opponentScore, opponentSdkVersion);
        manager = new GamePlayManager(this);
    }

    /** Restores the default setup: toss won, 60 s a move, ready after 1 s, opponent "Opponent". */
    public static synchronized void resetSetup() {
        tossWon = true;
        moveWaitingTime = 60_000L;
        readyDelay = 1_000L;
        opponentName = "Opponent";
        opponentScore = 0;
        opponentSdkVersion = 25;
    }

    /** A new room id, as matchmaking hands it to the app. */
    public static synchronized String newRoomId() {
        return "room-" + (++roomCount);
    }

    /** The room last opened with this id, or null. */
    public static synchronized InProcessRoom get(String roomId) {
        return ROOMS.get(roomId);
    }

    /** The room last opened, or null. */
    public static synchronized InProcessRoom latest() {
        return latest;
    }

    /** Opens room roomId for the player (MultiplayerClient.startGame); a session already open in it ends. */
    public static synchronized InProcessRoom open(String roomId, GamePlayCallback callback) {
        InProcessRoom old = ROOMS.get(roomId);
        if (old != null) old.close();
        InProcessRoom room = new InProcessRoom(roomId, callback);
        ROOMS.put(roomId, room);
        latest = room;
        room.main.postDelayed(() -> {
            if (room.closed) return;
            callback.opponentReady();
            if (room.tossWonHere) room.startOwnTimer();
        }, readyDelay);
        return room;
    }

    public GamePlayManager manager() {
        return manager;
    }

    // ---- the opponent's side (call on the main thread) ----

    /** The opponent plays a move: the message as the opponent's app sent it. */
    public void opponentMove(String message) {
        deliver(() -> {
            if (finished) return;
            callback.onMoveReceived(message);
            if (!finished && !closed) startOwnTimer();
        });
    }

    /** The opponent sends a chat line (draw texts and emoji descriptions arrive as such). */
    public void opponentChat(String text) {
        deliver(() -> {
            if (DRAW_OFFER.equals(text)) {
                callback.onDrawRequestReceived(SDKGameResultMethod.NORMAL);
                return;
            }
            if (DRAW_DECLINE.equals(text)) {
                callback.onDrawRequestDeclined();
                return;
            }
            EmojiChat emoji = emojiByDescription(text);
            if (emoji != null) callback.onEmojiReceived(emoji);
            else callback.onChatMessageReceived(text);
        });
    }

    /** The opponent sends emoji number id (1 to 6). */
    public void opponentEmoji(int id) {
        for (EmojiChat e : EMOJIS) {
            if (e.id() == id) {
                opponentChat(e.description());
                return;
            }
        }
        throw new IllegalArgumentException("no emoji " + id);
    }

    /** The opponent offers a draw. */
    public void opponentOffersDraw() {
        opponentChat(DRAW_OFFER);
    }

    /**
     * The opponent declines the player's draw offer. (An accepted offer comes back as the
     * opponent's draw move, through opponentMove, as the opponent's app sends it.)
     */
    public void opponentDeclinesDraw() {
        opponentChat(DRAW_DECLINE);
    }

    /** The opponent leaves the match. */
    public void opponentLeaves() {
        deliver(() -> {
            stopOwnTimer();
            callback.opponentLeft();
        });
    }

    /** The connection to the room is lost. */
    public void networkLost() {
        deliver(() -> {
            stopOwnTimer();
            callback.onNetworkLost();
        });
    }

    /** The room reports an error. */
    public void error() {
        deliver(() -> {
            stopOwnTimer();
            callback.onError();
        });
    }

    // ---- what the player's app did ----

    /** The move messages the player's app sent, oldest first. */
    public synchronized List<String> sentMoves() {
        return new ArrayList<>(sentMoves);
    }

    /** The chat lines the player's app sent (emoji as their descriptions), oldest first. */
    public synchronized List<String> sentChats() {
        return new ArrayList<>(sentChats);
    }

    /** True once the player's app called leaveGame. */
    public synchronized boolean hasPlayerLeft() {
        return playerLeft;
    }

    /** True once the player's app called setGameFinished(true). */
    public synchronized boolean isFinished() {
        return finished;
    }

    /** True once the session ended (onDestroy, leaveGame, or the room was opened again). */
    public synchronized boolean isClosed() {
        return closed;
    }

    /** True while the own-turn timer runs. */
    public synchronized boolean isOwnTimerRunning() {
        return ownTimerRunning;
    }

    // ---- used by GamePlayManager ----

    synchronized void playerMove(String message) {
        if (closed) return;
        sentMoves.add(message);
        stopOwnTimer();
        deliver(callback::onMoveSent);
    }

    synchronized void playerChat(String text) {
        if (closed) return;
        sentChats.add(text);
    }

    synchronized void setFinished(boolean value) {
        finished = value;
        if (value) stopOwnTimer();
    }

    synchronized void playerLeaves() {
        if (!closed) playerLeft = true;
        close();
    }

    synchronized void close() {
        closed = true;
        stopOwnTimer();
        main.removeCallbacksAndMessages(null);
    }

    static EmojiChat emojiByDescription(String text) {
        for (EmojiChat e : EMOJIS) {
            if (e.description().equals(text)) return e;
        }
        return null;
    }

    void deliver(Runnable call) {
        main.post(() -> {
            if (!closed) call.run();
        });
    }

    private synchronized void startOwnTimer() {
        main.removeCallbacks(tick);
        ownTimerRunning = true;
        ownRemaining = waitingTime;
        callback.onTick(ownRemaining);
        main.postDelayed(tick, 1000L);
    }

    private synchronized void stopOwnTimer() {
        ownTimerRunning = false;
        main.removeCallbacks(tick);
    }

    private void tick() {
        if (!ownTimerRunning || closed) return;
        ownRemaining -= 1000L;
        if (ownRemaining <= 0) {
            ownRemaining = 0;
            stopOwnTimer();
            callback.quitGame();
        } else {
            callback.onTick(ownRemaining);
            main.postDelayed(tick, 1000L);
        }
    }
}
