// Stand-in for the game SDK's entity.PushNotification: a push message's deeplink path and
// notification id, handed to ClientCallback.parseDeeplink.
package com.selrivio.sdk.entity;

public class PushNotification {
    private final String path;
    private final int notificationId;

    public PushNotification(String path, int notificationId) {
        this.path = path;
        this.notificationId = notificationId;
    }

    public String getPath() {
        return path;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
