// Stand-in for the game SDK's dao.PlayerDao: the player's online match history. The SDK's own
// database is not rebuilt; the history is kept in memory for the life of the process.
package com.selrivio.sdk.dao;

import android.content.Context;

import com.selrivio.sdk.entity.OnlineMatchResult;

import java.util.ArrayList;
import java.util.List;

public final class PlayerDao {
    private static final List<OnlineMatchResult> RESULTS = new ArrayList<>();

    private PlayerDao() {
    }

    /** The context may be null: the history needs none. */
    public static synchronized void insertOnlineMatchResult(Context context, OnlineMatchResult result) {
        RESULTS.add(result);
    }

    /** The stored matches, oldest first. */
    public static synchronized List<OnlineMatchResult> getOnlineMatchResults() {
        return new ArrayList<>(RESULTS);
    }
}
