// Stand-in for the game SDK's firebase.remotecofnig.SDKRemoteConfigHelper: the SDK's own remote
// config keys and their defaults, merged into the app's defaults.
package com.selrivio.sdk.firebase.remotecofnig;

import java.util.HashMap;
import java.util.Map;

public final class SDKRemoteConfigHelper {
    static final String GOOGLE_LOGIN_POINTS = "sdk_google_login_points";
    private static final Map<String, Object> SDK_DEFAULTS = new HashMap<>();

    static {
        SDK_DEFAULTS.put(GOOGLE_LOGIN_POINTS, 10);
    }

    private SDKRemoteConfigHelper() {
    }

    /** The app's defaults plus the SDK's keys; a key the app already has keeps the app's value. */
    public static Map<String, Object> appendRemoteConfigValues(Map<String, Object> defaults) {
        Map<String, Object> all = new HashMap<>(SDK_DEFAULTS);
        all.putAll(defaults);
        return all;
    }

    /** Reward points for signing in with Google. */
    public static int googleLoginPoints() {
        return ((Number) SDK_DEFAULTS.get(GOOGLE_LOGIN_POINTS)).intValue();
    }
}
