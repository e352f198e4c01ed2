// Stand-in for the game SDK's client.multiplayer.game.GamePlayManager: the game screen's handle on
// one online match session, backed by an InProcessRoom. The emoji panel is built in code.
package com.selrivio.sdk.client.multiplayer.game;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.PlayerInfo;

public class GamePlayManager {
    private final InProcessRoom room;
    private View emojiPanel;

    GamePlayManager(InProcessRoom room) {
        this.room = room;
    }

    /** True: the player won the toss, plays the goats and moves first. */
    public boolean isTossWon() {
        return room.tossWonHere;
    }

    public long ownMoveWaitingTime() {
        return room.waitingTime;
    }

    public long opponentMoveWaitingTime() {
        return room.waitingTime;
    }

    public PlayerInfo myInfo() {
        return room.myInfo;
    }

    public PlayerInfo opponentInfo() {
        return room.opponentInfo;
    }

    /** Sends a move message to the opponent; onMoveSent follows and the own-turn timer stops. */
    public void sendMove(String message) {
        room.playerMove(message);
    }

    public void sendChatMessage(String message) {
        room.playerChat(message);
    }

    /**
     * Opens the emoji panel at the bottom of container and shows the container. Tapping an emoji
     * reports it through onEmojiSent and closes the panel.
     */
    public View openChat(ViewGroup container) {
        closeChat(container, false);
        LinearLayout panel = new LinearLayout(container.getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(container, 12));
        panel.setBackground(bg);
        int pad = dp(container, 8);
        panel.setPadding(pad, pad, pad, pad);
        for (EmojiChat emoji : InProcessRoom.EMOJIS) {
            TextView item = new TextView(container.getContext());
            item.setText(emoji.chat());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            item.setPadding(pad, pad, pad, pad);
            item.setContentDescription(emoji.description());
            item.setOnClickListener(v -> {
                closeChat(container, false);
                room.deliver(() -> room.callback.onEmojiSent(emoji));
            });
            panel.addView(item);
        }
        if (container instanceof FrameLayout) {
            container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        } else {
            container.addView(panel);
        }
        container.setVisibility(View.VISIBLE);
        emojiPanel = panel;
        return panel;
    }

    /** Removes the emoji panel; the container is hidden when nothing else is in it. */
    public void closeChat(ViewGroup container, boolean animate) {
        View panel = emojiPanel;
        emojiPanel = null;
        if (panel == null || panel.getParent() != container) return;
        if (animate) {
            panel.animate().alpha(0f).setDuration(150).withEndAction(() -> removePanel(container, panel));
        } else {
            removePanel(container, panel);
        }
    }

    private static void removePanel(ViewGroup container, View panel) {
        container.removeView(panel);
        if (container.getChildCount() == 0) container.setVisibility(View.INVISIBLE);
    }

    /** true ends the match: the own-turn timer stops and later opponent moves are dropped. */
    public void setGameFinished(boolean finished) {
        room.setFinished(finished);
    }

    /** Leaves the match: the opponent is told, and the session ends as with onDestroy. */
    public void leaveGame() {
        room.playerLeaves();
    }

    /** Nothing to resume: the room runs in this process. */
    public void onStart() {
    }

    /** Nothing to pause: the room runs in this process. */
    public void onStop() {
    }

    /** Ends the session (no more callbacks); myInfo and opponentInfo still answer. */
    public void onDestroy() {
        room.close();
    }

    private static int dp(View v, int value) {
        return Math.round(value * v.getResources().getDisplayMetrics().density);
    }
}
