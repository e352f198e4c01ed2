// Stand-in for the game SDK's entry point SelriVioSDK. Sign-in is not rebuilt: the player is a
// guest, so getUser() answers null and isPermanentUser() false. Written in Java so that callers can
// both test the user for null and dereference it directly.
package com.selrivio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.client.LeaderboardClient;
import com.selrivio.sdk.client.OnlineMatchResultClient;
import com.selrivio.sdk.client.UserClient;
import com.selrivio.sdk.client.multiplayer.MultiplayerClient;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKUser;
import com.selrivio.sdk.utils.SDKUiUtils;

public final class SelriVioSDK {
    /** The SDK version this stand-in reports for the local player (opponents check it for draws). */
    public static final int SDK_VERSION = 25;
    private static final String TAG = "SelriVioSDK";
    private static final SelriVioSDK INSTANCE = new SelriVioSDK();

    private ClientCallback callback;
    private Application application;
    private Client client;

    private SelriVioSDK() {
    }

    public static void initSDK(String appKey, String appId, ClientCallback callback,
                               Application application, Client client) {
        INSTANCE.callback = callback;
        INSTANCE.application = application;
        INSTANCE.client = client;
        Log.i(TAG, "initialised for " + client + " (guest player)");
    }

    public static SelriVioSDK getInstance() {
        return INSTANCE;
    }

    /** The signed-in user: null, as the player is a guest. */
    public SDKUser getUser() {
        return null;
    }

    public boolean isPermanentUser() {
        return getUser() != null;
    }

    /** The client given to initSDK (null before it). */
    public Client getClient() {
        return client;
    }

    /** The app's callback given to initSDK (null before it). */
    public ClientCallback getCallback() {
        return callback;
    }

    /** The SDK's reminder alarms go with sign-in and push, which are not rebuilt: none to schedule. */
    public void rescheduleAlarms() {
        Log.i(TAG, "rescheduleAlarms: no reminders for a guest");
    }

    public LeaderboardClient leaderboardClient(Context context) {
        return new LeaderboardClient(context);
    }

    public MultiplayerClient multiplayerClient(Activity activity) {
        return new MultiplayerClient(activity);
    }

    public UserClient userClient(Context context) {
        return new UserClient(context);
    }

    public OnlineMatchResultClient onlineMatchResultClient(Context context) {
        return new OnlineMatchResultClient(context);
    }

    /** Shows the player's picture; pictures are not fetched (offline), so a coloured shape stands in. */
    public void setPlayerImage(Context context, PlayerInfo playerInfo, ImageView imageView, boolean circular) {
        imageView.setImageDrawable(SDKUiUtils.playerPicture(playerInfo.getPlayerName(), circular));
    }
}
