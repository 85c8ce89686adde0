/*
 * Receives push messages and passes each one, converted with FcmPushMessage.create, to the
 * injected push manager.
 */
package com.raltalor.purple.android.app.purple.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.purple.ComponentProvider;

/**
 * Receives the push messages and hands them to the push manager.
 */
public class FcmIntentService extends FirebaseMessagingService {

    /**
     * Injected in onCreate from the app component; the Application must implement
     * ComponentProvider.
     */
    FirebasePushManager pushManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ComponentProvider) getApplication()).getAppComponent().injectFcmIntentService(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        pushManager.onMessageReceived(FcmPushMessage.create(remoteMessage));
    }
}
