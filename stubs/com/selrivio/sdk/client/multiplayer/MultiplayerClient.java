// Stand-in for the game SDK's multiplayer client (SelriVioSDK.multiplayerClient). Matchmaking
// screens (quick match, select opponents, invitation inbox, join room) are ui.MatchmakingActivity,
// which answers at once with a room; startGame opens that room in process (game.InProcessRoom).
package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Intent;

import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.client.multiplayer.game.InProcessRoom;
import com.selrivio.sdk.ui.MatchmakingActivity;

public class MultiplayerClient {
    /** The request code under which the app takes a quick-match answer (see resolvePlayAgainRequest). */
    private static final int QUICK_MATCH_REQUEST = 9002;

    private final Activity activity;

    public MultiplayerClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getQuickMatchRoomIntent(int gameVariant) {
        return MatchmakingActivity.intent(activity, MatchmakingActivity.QUICK_MATCH, gameVariant, null);
    }

    public Intent getSelectOpponentsIntent(int gameVariant) {
        return MatchmakingActivity.intent(activity, MatchmakingActivity.SELECT_OPPONENTS, gameVariant, null);
    }

    public Intent getInvitationInboxIntent() {
        return MatchmakingActivity.intent(activity, MatchmakingActivity.INVITATION_INBOX, 0, null);
    }

    /** requestCode is the app's; the room answered is roomId, or a new one when it is null. */
    public Intent getJoinRoomIntent(int requestCode, String roomId) {
        return MatchmakingActivity.intent(activity, MatchmakingActivity.JOIN_ROOM, 0, roomId);
    }

    /**
     * Play again: the player is matched again for the same variant, and the answer goes to the
     * app as a quick-match answer.
     */
    public void resolvePlayAgainRequest(Intent data, int gameVariant) {
        activity.startActivityForResult(getQuickMatchRoomIntent(gameVariant), QUICK_MATCH_REQUEST);
    }

    /**
     * Opens the room roomId and returns its session, or null when there is no room id. The
     * session's info, timers and toss answer at once; its callbacks come later, on the main looper.
     */
    public GamePlayManager startGame(String roomId, GamePlayCallback callback) {
        if (roomId == null || roomId.isEmpty()) return null;
        return InProcessRoom.open(roomId, callback).manager();
    }
}
