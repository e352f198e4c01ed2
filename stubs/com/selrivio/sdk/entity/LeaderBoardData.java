// Stand-in for the game SDK's leaderboard entry of the player (LeaderboardClient.leaderBoardData).
package com.selrivio.sdk.entity;

public class LeaderBoardData {
    private final int score;

    public LeaderBoardData(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
