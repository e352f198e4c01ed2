// Stand-in for the game SDK's matchmaking screens (quick match, select opponents, invitation inbox,
// join room). Matching happens in process: the screen answers at once with RESULT_OK, the room id
// ("match_room_id") and the game variant ("match_game_variant"), then closes.
package com.selrivio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.multiplayer.game.InProcessRoom;
import com.selrivio.sdk.entity.Client;

public class MatchmakingActivity extends Activity {
    public static final String QUICK_MATCH = "quick_match";
    public static final String SELECT_OPPONENTS = "select_opponents";
    public static final String INVITATION_INBOX = "invitation_inbox";
    public static final String JOIN_ROOM = "join_room";
    private static final String EXTRA_KIND = "sdk_matchmaking";
    private static final String EXTRA_VARIANT = "sdk_game_variant";
    private static final String EXTRA_ROOM = "sdk_room_id";

    /** variant 0: the client's default variant; roomId null: a new room. */
    public static Intent intent(Context context, String kind, int variant, String roomId) {
        return new Intent(context, MatchmakingActivity.class)
                .putExtra(EXTRA_KIND, kind)
                .putExtra(EXTRA_VARIANT, variant)
                .putExtra(EXTRA_ROOM, roomId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String roomId = getIntent().getStringExtra(EXTRA_ROOM);
        if (roomId == null || roomId.isEmpty()) roomId = InProcessRoom.newRoomId();
        int variant = getIntent().getIntExtra(EXTRA_VARIANT, 0);
        if (variant <= 0) {
            Client client = SelriVioSDK.getInstance().getClient();
            variant = (client != null ? client : Client.TIGER_AND_GOATS).defaultGameVariant();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("match_room_id", roomId)
                .putExtra("match_game_variant", variant));
        finish();
    }
}
