// Stand-in for the game SDK's match history client (SelriVioSDK.onlineMatchResultClient): a screen
// listing the matches stored in dao.PlayerDao.
package com.selrivio.sdk.client;

import android.content.Context;
import android.content.Intent;

import com.selrivio.sdk.ui.SdkScreenActivity;

public class OnlineMatchResultClient {
    private final Context context;

    public OnlineMatchResultClient(Context context) {
        this.context = context;
    }

    /** The history is local and always current, so refresh changes nothing. */
    public Intent getMatchResultsIntent(boolean refresh) {
        return SdkScreenActivity.intent(context, SdkScreenActivity.MATCH_RESULTS);
    }
}
