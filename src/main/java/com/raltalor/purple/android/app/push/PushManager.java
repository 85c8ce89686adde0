package com.raltalor.purple.android.app.push;

/**
 * Receives push messages and the push token and hands them to the registered listeners.
 */
public interface PushManager {

    void registerPushListener(PushListener listener);

    void unregisterPushListener(PushListener listener);

    void onMessageReceived(PushMessage message);

    String getPushToken();

    interface PushListener {

        void onTokenChanged(String token);

        void showNotification(PushMessage message);
    }
}
