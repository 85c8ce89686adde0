/*
 * Startup step that registers the notification listener with the push manager and then reports
 * completion.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.Initializer;
import com.raltalor.purple.android.app.purple.push.NotificationPushListener;
import com.raltalor.purple.android.app.push.PushManager;

import javax.inject.Provider;

/**
 * Hands push messages to the notification listener.
 */
class PushInitializer extends Initializer {

    private final Provider<PushManager> pushManagerProvider;

    private final NotificationPushListener pushListener;

    PushInitializer(Provider<PushManager> pushManagerProvider, NotificationPushListener pushListener) {
        this.pushManagerProvider = pushManagerProvider;
        this.pushListener = pushListener;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        // The push manager is fetched from its provider only when this step runs, not at
        // construction.
        pushManagerProvider.get().registerPushListener(pushListener);
        // Completion is signalled right after registration, without waiting for any message to
        // arrive.
        callback.onComplete();
    }
}
