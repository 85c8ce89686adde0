// Stand-in for AWS Pinpoint (com.amazonaws:aws-android-sdk-pinpoint), not served here: keeps the device token.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

public class NotificationClient {
    private String deviceToken;

    public void registerDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
