// Stand-in for the game SDK's utils.SDKUiUtils: text checks and the player picture. Pictures are
// not fetched (no network): a player gets a filled circle in a colour taken from the name.
package com.selrivio.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.selrivio.sdk.entity.SDKUser;

public final class SDKUiUtils {
    private static final int[] COLORS = {0xFF3F7FBF, 0xFFBF6A3F, 0xFF3FBF6A, 0xFF8A3FBF, 0xFFBFA53F};

    private SDKUiUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static void loadUserImage(ImageView imageView, Context context, SDKUser user) {
        imageView.setImageDrawable(playerPicture(user == null ? null : user.getPlayerName(), true));
    }

    /** The picture shown for a player: a circle (or square) in a colour chosen by the name. */
    public static Drawable playerPicture(String playerName, boolean circular) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(circular ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        int hash = playerName == null ? 0 : playerName.hashCode();
        d.setColor(COLORS[Math.floorMod(hash, COLORS.length)]);
        d.setSize(96, 96);
        return d;
    }
}
