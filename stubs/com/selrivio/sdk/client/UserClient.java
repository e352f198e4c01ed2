// Stand-in for the game SDK's user client (SelriVioSDK.userClient): sign-in and profile screens.
// Sign-in is not rebuilt: its screen answers cancelled and the player stays a guest.
package com.selrivio.sdk.client;

import android.content.Context;
import android.content.Intent;

import com.selrivio.sdk.ui.SdkScreenActivity;

public class UserClient {
    private final Context context;

    public UserClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return SdkScreenActivity.intent(context, SdkScreenActivity.SIGN_IN);
    }

    public Intent getProfileEditIntent() {
        return SdkScreenActivity.intent(context, SdkScreenActivity.PROFILE);
    }
}
