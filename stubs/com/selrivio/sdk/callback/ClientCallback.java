// Stand-in for the game SDK's callback.ClientCallback: what the app tells the SDK about itself
// (given to SelriVioSDK.initSDK). Written in Java so the app's overrides may pick their own
// nullability.
package com.selrivio.sdk.callback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.TaskStackBuilder;

import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

public interface ClientCallback {
    int appVersion();

    boolean canShowAds();

    boolean debugMode();

    int gameVariantImage(int gameVariant);

    String gameVariantTitle(int gameVariant);

    AvatarData getAvatarById(String avatarId);

    List<AvatarData> getAvatarList(boolean refresh);

    boolean handleBackPressInPurchaseFlow(View paidDialogView);

    void handleFirebasePushNotification(String title, String body);

    LoginRewardData loginRewardData();

    void logException(String tag, Exception e);

    int notificationIconId(String path);

    int notificationSmallIconId(String path);

    void onAvatarPurchaseClick(String avatarId, Activity activity, ViewGroup rootView, CommonCallback callback);

    void onSignInSuccess(boolean isGoogleLogin);

    void onSignOut();

    TaskStackBuilder parseDeeplink(PushNotification pushNotification, Bundle extras);

    SDKTheme sdkTheme();

    boolean showAdaptiveBannerAd();

    String appShareText();
}
