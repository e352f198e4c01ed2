// Stand-in for the game SDK's account screens: sign-in (not rebuilt: it answers RESULT_CANCELED at
// once and the player stays a guest), profile, leaderboard and online match results, each a
// plain text page drawn with the app's SDKTheme. Back closes it with RESULT_CANCELED.
package com.selrivio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.client.LeaderboardClient;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.SDKTheme;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class SdkScreenActivity extends Activity {
    public static final String SIGN_IN = "sign_in";
    public static final String PROFILE = "profile";
    public static final String LEADERBOARD = "leaderboard";
    public static final String MATCH_RESULTS = "match_results";
    private static final String EXTRA_SCREEN = "sdk_screen";

    public static Intent intent(Context context, String screen) {
        return new Intent(context, SdkScreenActivity.class).putExtra(EXTRA_SCREEN, screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        if (SIGN_IN.equals(screen)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        TextView text = new TextView(this);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setText(content(screen));
        ScrollView root = new ScrollView(this);
        root.addView(text);
        applyTheme(root, text);
        setContentView(root);
    }

    private static String content(String screen) {
        if (LEADERBOARD.equals(screen)) {
            return "Leaderboard\n\nGuest\n" + LeaderboardClient.summary();
        }
        if (MATCH_RESULTS.equals(screen)) {
            List<OnlineMatchResult> results = PlayerDao.getOnlineMatchResults();
            if (results.isEmpty()) return "Match results\n\nNo online matches yet.";
            StringBuilder sb = new StringBuilder("Match results\n");
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            for (int i = results.size() - 1; i >= 0; i--) {
                OnlineMatchResult r = results.get(i);
                sb.append("\n").append(r.getGameResult()).append(" vs ").append(r.getOpponentPlayerId())
                        .append(", ").append(r.getPointsWon()).append(" points (")
                        .append(r.getGameResultMethod()).append("), variant ").append(r.getGameVariant())
                        .append(", ").append(format.format(new Date(r.getMatchTime())));
            }
            return sb.toString();
        }
        return "Profile\n\nGuest\nScore: " + LeaderboardClient.totalScore();
    }

    /** Background, text colour and font from the app's theme; the plain look when it has none. */
    private void applyTheme(ScrollView root, TextView text) {
        ClientCallback callback = SelriVioSDK.getInstance().getCallback();
        if (callback == null) return;
        try {
            SDKTheme theme = callback.sdkTheme();
            if (theme.resource("screenBG") != 0) root.setBackgroundResource(theme.resource("screenBG"));
            if (theme.resource("primaryTextColor") != 0) {
                text.setTextColor(getResources().getColor(theme.resource("primaryTextColor"), getTheme()));
            }
            if (theme.getFontTypeface() != null) text.setTypeface(theme.getFontTypeface());
        } catch (RuntimeException e) {
            callback.logException(SdkScreenActivity.class.getSimpleName(), e);
        }
    }
}
