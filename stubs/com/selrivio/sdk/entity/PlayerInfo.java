// Stand-in for the game SDK's entity.PlayerInfo: one seat of an online match (name, picture,
// leaderboard score and the SDK version of that player's app).
package com.selrivio.sdk.entity;

public class PlayerInfo {
    private final String playerName;
    private final String imgUri;
    private final int score;
    private final int sdkVersion;

    public PlayerInfo(String playerName, String imgUri, int score, int sdkVersion) {
        this.playerName = playerName;
        this.imgUri = imgUri;
        this.score = score;
        this.sdkVersion = sdkVersion;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getImgUri() {
        return imgUri;
    }

    public int getScore() {
        return score;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }
}
