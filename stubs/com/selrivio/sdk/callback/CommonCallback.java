// Stand-in for the game SDK's callback.CommonCallback: the SDK hands it to the app with an avatar
// purchase request; the app only passes it along, so the type has no members.
package com.selrivio.sdk.callback;

public interface CommonCallback {
}
