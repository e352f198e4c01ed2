// Stand-in for the game SDK's callback.GamePlayCallback: what an online game session reports to
// the game screen. Every call arrives on the main looper (see client.multiplayer.game.InProcessRoom).
package com.selrivio.sdk.callback;

import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.SDKGameResultMethod;

public interface GamePlayCallback {
    void onMoveSent();

    void onMoveReceived(String message);

    void onEmojiReceived(EmojiChat chat);

    void onEmojiSent(EmojiChat chat);

    void opponentReady();

    void onTick(long remainingTimeInMillis);

    void opponentLeft();

    void onChatMessageReceived(String message);

    void quitGame();

    void onNetworkLost();

    void onError();

    void onDrawRequestDeclined();

    void onDrawRequestReceived(SDKGameResultMethod method);
}
