// Stand-in for the game SDK's signed-in user (SelriVioSDK.getUser()). Sign-in is not rebuilt, so
// the player stays a guest and no instance is ever handed out; the type keeps the callers' members.
package com.selrivio.sdk.entity;

public class SDKUser {
    private final String uid;
    private final String emailId;
    private final int playerType;
    private final String playerName;

    public SDKUser(String uid, String emailId, int playerType, String playerName) {
        this.uid = uid;
        this.emailId = emailId;
        this.playerType = playerType;
        this.playerName = playerName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmailId() {
        return emailId;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getPlayerName() {
        return playerName;
    }
}
