/*
 * Sets up Firebase messaging from the app config, registers the device token with a backend, and
 * passes incoming push messages and new tokens to registered listeners. The constructor
 * initializes Firebase on an io thread only when both the app id and the sender id are non-empty,
 * then on the main thread marks it ready and tries to register. onTokenRefreshed also tries, and
 * registration needs both firebaseReady and pushEnabled. A successful registration stores the
 * token in preferences and hands it to the listeners. Messages that arrive while no listener is
 * registered are queued and replayed to the next listener that registers.
 */
package com.raltalor.purple.android.app.purple.push;

import android.app.Application;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.push.PushMessage;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class FirebasePushManager implements PushManager, MetadataManager.MetadataProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(FirebasePushManager.class);

    private final String applicationId;

    private final String senderId;

    /**
     * Listeners for messages and token changes; because this is a set, registering the same
     * listener twice keeps one entry.
     */
    private final Set<PushListener> listeners = new HashSet<>();

    /**
     * Messages received while the listener set was empty; registerPushListener drains this list.
     */
    private final List<PushMessage> pendingMessages = new ArrayList<>();

    private final PushRegistrationAPI pushRegistrationApi;

    private final MetadataManager eventBus;

    private final boolean pushEnabled;

    private final AndroidStatusSource preferences;

    /**
     * Last token passed to onTokenRefreshed, null until then; registration reads its token from
     * FirebaseInstanceId, not from this field.
     */
    private String pushToken;

    /**
     * Becomes true only after Firebase initialization finishes on the main thread; it stays false
     * when the app id or sender id is empty or init fails, which blocks every registration.
     */
    private boolean firebaseReady;

    public FirebasePushManager(Application application,
                               AppConfig appConfig,
                               PushRegistrationAPI pushRegistrationApi,
                               AndroidStatusSource preferences,
                               MetadataManager eventBus) {
        this.pushRegistrationApi = pushRegistrationApi;
        this.preferences = preferences;
        this.eventBus = eventBus;
        // Registers itself as a metadata provider, so the stored registration token can be read
        // through the MetadataManager.
        this.eventBus.addProvider(this);

        applicationId = appConfig.getGoogleAppId();
        senderId = appConfig.getGcmSenderId();
        pushEnabled = appConfig.isPushEnabled();

        // A null or empty app id or sender id skips Firebase init entirely, so registerIfReady
        // never registers the device.
        if (TextUtils.isEmpty(applicationId) || TextUtils.isEmpty(senderId)) {
            firebaseReady = false;
        } else {
            // FirebaseApp is initialized on an io thread, while the ready flag and the first
            // registration attempt run back on the main thread. A failure is only logged and
            // leaves firebaseReady false.
            Completable.fromAction(() -> {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(applicationId)
                        .setGcmSenderId(senderId)
                        .build();
                FirebaseApp.initializeApp(application, options);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                firebaseReady = true;
                registerIfReady();
            }, error -> LOGGER.warn("Error during firebase init: {}", error.getMessage(), error));
        }
    }

    @Override
    public void registerPushListener(PushListener listener) {
        listeners.add(listener);
        // Replays queued messages to all current listeners, including the new one, then clears the
        // queue so they are not replayed again.
        if (!pendingMessages.isEmpty()) {
            for (PushMessage pendingMessage : pendingMessages) {
                dispatchMessage(pendingMessage);
            }
            pendingMessages.clear();
        }
    }

    @Override
    public void unregisterPushListener(PushListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onMessageReceived(PushMessage message) {
        dispatchMessage(message);
    }

    @Override
    public String getPushToken() {
        return pushToken;
    }

    @Override
    public Map<String, String> getAllMetadataKeyValues() {
        // Returns the value saved by the last successful registration, which is null if none has
        // succeeded yet.
        return Collections.singletonMap("push_registration_token", getStoredRegistrationId());
    }

    @Override
    public String getMetadataValue(String key) {
        return getAllMetadataKeyValues().get(key);
    }

    /**
     * Stores the new token for getPushToken and retries registration, which does nothing until
     * Firebase is ready and push is enabled.
     */
    void onTokenRefreshed(String refreshedToken) {
        LOGGER.debug("onTokenRefreshed");
        pushToken = refreshedToken;

        registerIfReady();
    }

    private void registerIfReady() {
        if (firebaseReady && pushEnabled) {
            registerDevice();
        }
    }

    private void registerDevice() {
        // Takes the current instance token. If it is null, the Optional is absent and the filter
        // drops it, so the chain completes without calling the API or notifying listeners.
        Observable.just(Optional.fromNullable(FirebaseInstanceId.getInstance().getToken())).filter(Optional::isPresent).map(Optional::get).take(1)
                .flatMap(registrationId -> Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    try {
                        // Runs synchronously on the io thread chosen by subscribeOn below. A
                        // non-2xx response becomes an error carrying the status, e.g. "Unexpected
                        // status: 500".
                        Response<ResponseBody> response = pushRegistrationApi.registerDevice(registrationId, "").execute();
                        int code = response.code();
                        if (response.isSuccessful()) {
                            emitter.onNext(registrationId);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("Unexpected status: " + code));
                        }
                    } catch (IOException e) {
                        // A network failure ends the stream with an error that the subscriber only
                        // logs, so nothing is stored or dispatched.
                        emitter.onError(e);
                    }
                }))
                .doOnNext(this::storeRegistrationId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(registrationId -> {
                    // Reached only after the backend accepted the token and storeRegistrationId
                    // saved it on the io thread; listeners are then told on the main thread.
                    LOGGER.info("success: registration id stored");
                    dispatchToken(registrationId);
                }, error -> LOGGER.error("Error could not register token for sender id {}: {}", senderId, error.getMessage()));
    }

    private String getStoredRegistrationId() {
        return preferences.getString("registration_id", null);
    }

    private void storeRegistrationId(String registrationId) {
        preferences.putString("registration_id", registrationId);
    }

    private void dispatchMessage(PushMessage pushMessage) {
        // With no listeners the message is queued for the next registerPushListener, and the loop
        // below has nothing to visit.
        if (listeners.isEmpty()) {
            pendingMessages.add(pushMessage);
        }
        // Iterates over a copy, so a listener that registers or unregisters during its callback
        // does not change the set being looped over.
        final Set<PushListener> copyOfPushListeners = new HashSet<>(listeners);
        for (PushListener listener : copyOfPushListeners) {
            listener.showNotification(pushMessage);
        }
    }

    private void dispatchToken(String token) {
        final Set<PushListener> copyOfPushListeners = new HashSet<>(listeners);
        for (PushListener listener : copyOfPushListeners) {
            listener.onTokenChanged(token);
        }
    }
}
