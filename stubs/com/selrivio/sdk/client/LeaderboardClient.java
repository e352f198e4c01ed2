// Stand-in for the game SDK's leaderboard client (SelriVioSDK.leaderboardClient): keeps the
// player's online score in memory; there is no server to sync with.
package com.selrivio.sdk.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.ui.SdkScreenActivity;

public class LeaderboardClient {
    private static int totalScore;
    private static int wins;
    private static int draws;
    private static int losses;
    private static boolean submitted;

    private final Context context;

    public LeaderboardClient(Context context) {
        this.context = context;
    }

    /** Adds the points of one online match to the player's score and counts the result. */
    public void submitScore(int score, SDKGameResult result) {
        synchronized (LeaderboardClient.class) {
            totalScore += score;
            if (result == SDKGameResult.WIN) wins++;
            else if (result == SDKGameResult.DRAW) draws++;
            else losses++;
            submitted = true;
        }
    }

    /** The player's entry, or null while no match has been scored. */
    public LeaderBoardData leaderBoardData(boolean refresh) {
        synchronized (LeaderboardClient.class) {
            return submitted ? new LeaderBoardData(totalScore) : null;
        }
    }

    /** The player's score so far (0 before any match). */
    public static synchronized int totalScore() {
        return totalScore;
    }

    /** The text of the leaderboard screen. */
    public static synchronized String summary() {
        return "Score: " + totalScore + "\nWins: " + wins + "\nDraws: " + draws + "\nLosses: " + losses;
    }

    /** No server here: the local score is the only copy. */
    public void checkForLeaderboardUpSyncDownSync() {
        Log.i("LeaderboardClient", "no leaderboard server; local score " + totalScore());
    }

    public Intent getLeaderBoardIntent() {
        return SdkScreenActivity.intent(context, SdkScreenActivity.LEADERBOARD);
    }
}
