/*
 * Decides whether the app may run by asking the backend for its status and config. When the call
 * cannot be made or returns an unexpected code, it falls back to the last stored answer. observe()
 * chains checkStatus (the network call), handleResponse (maps 200, 403 and 426 and stores code,
 * locale, config and update URL in preferences) and resolveStatus (rebuilds a result from those
 * stored values). Each emitted result goes into a BehaviorSubject exposed by statusObservable(),
 * then to the listener set. The status and config keys include the app id, so each app id keeps
 * its own cached state.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Component for checking the local app version against the backend.
 */
public class AppStatusManager {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(AppStatusManager.class);

    private final Application application;

    private final AppConfig appConfig;

    private final ConnectivityService connectivityChecker;

    private final AndroidStatusSource preferences;

    private final AppStatusAPI appStatusApi;

    private final Gson gson;

    /**
     * Replays the latest result to new subscribers of statusObservable(). It is fed only from
     * observe().
     */
    private final io.reactivex.subjects.BehaviorSubject<AppStatusResult> statusSubject = io.reactivex.subjects.BehaviorSubject.create();

    private final Set<AppStatusListener> listeners;

    public AppStatusManager(final Application application, final AppConfig appConfig, final ConnectivityService connectivityChecker, final AndroidStatusSource preferences, final AppStatusAPI appStatusApi) {
        super();
        this.application = application;
        this.appConfig = appConfig;
        this.connectivityChecker = connectivityChecker;
        this.preferences = preferences;
        this.appStatusApi = appStatusApi;
        this.gson = new Gson();
        this.listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * checkStatus emits nothing when offline, so concatWith supplies the cached fallback. take(1)
     * keeps the first result, so the fallback is never subscribed when a live response was mapped.
     * Errors such as a failed execute() also resume with the cached fallback, passing -1 as the
     * status to record.
     */
    public Observable<AppStatusResult> observe() {
        return checkStatus() //
                .flatMap(this::handleResponse) //
                .concatWith(resolveStatus(-1)) //
                .take(1) //
                .onErrorResumeNext(resolveStatus(-1)) //
                .doOnNext(SubjectConsumer.wrap(statusSubject)) //
                .doOnNext(this::notifyListeners);
    }

    private Observable<AppStatusResult> handleResponse(Response<com.raltalor.purple.android.app.config.AppConfig> response) {
        int status = response.code();

        if (response.isSuccessful()) {
            com.raltalor.purple.android.app.config.AppConfig config = response.body();
            saveStatusCode(status);
            saveLocale();
            saveConfig(config);
            return Observable.just(AppStatusResult.ok(config));
        } else if (status == 403) {
            saveStatusCode(status);
            return Observable.just(AppStatusResult.forbidden());
        } else if (status == 426) {
            saveStatusCode(status);
            try {
                // The 426 error body is taken as the update URL. If reading it fails, the result
                // carries null and no URL is saved, though the 426 code already is. A later
                // fallback then returns whatever URL was stored before, or the empty default.
                String message = response.errorBody().string();
                saveUpdateUrl(message);
                return Observable.just(AppStatusResult.updateRequired(message));
            } catch (Exception e) {
                return Observable.just(AppStatusResult.updateRequired(null));
            }
        } else {
            // Any other code, e.g. 500, defers to the cache. With a stored 200 and an unchanged
            // locale, the user gets the cached config. With no stored code (-1), 500 is saved and
            // reported as unknownError(500), or as offline if connectivity dropped.
            return resolveStatus(status);
        }
    }

    public Observable<Response<com.raltalor.purple.android.app.config.AppConfig>> checkStatus() {
        // Deferred so connectivity is checked at subscription time. execute() runs synchronously
        // on the subscribing thread, and any exception it throws surfaces as onError.
        return Observable.defer(() -> {
            if (connectivityChecker.isConnected()) {
                return Observable.fromCallable(() -> appStatusApi.checkAppStatus().execute());
            } else {
                return Observable.empty();
            }
        });
    }

    /***
     * Returns an {@link Intent}, that sends the user to the correct app store to update the app.
     *
     * @return The update intent.
     */
    public Intent getUpdateIntent() {
        String appPackageName = application.getPackageName();
        String url;
        if (DeviceUtils.isAmazonDevice()) {
            url = "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName;
        } else {
            url = "http://play.google.com/store/apps/details?id=" + appPackageName;
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public Observable<AppStatusResult> statusObservable() {
        return statusSubject.hide();
    }

    private Observable<AppStatusResult> resolveStatus(int status) {
        return Observable.defer(() -> {
            // A stored 200 is reused only when the locale saved with it matches the current one.
            // Otherwise LOCALE_CHANGED is emitted, because the cached config was stored under
            // another locale.
            switch (getStatusCode()) {
            case 200: {
                String cachedLocale = getSavedLocale();
                String currentLocale = HttpConfig.getCurrentLocale();
                if (currentLocale.equals(cachedLocale)) {
                    return Observable.just(AppStatusResult.ok(loadConfig()));
                } else {
                    return Observable.just(AppStatusResult.localeChanged());
                }
            }
            case 403: {
                return Observable.just(AppStatusResult.forbidden());
            }
            case 426: {
                return Observable.just(AppStatusResult.updateRequired(getUpdateUrl()));
            }
            default: {
                // Reached when no 200, 403 or 426 is stored. The given status (-1 from observe's
                // fallbacks) replaces the stored one, so the stored code stays outside those three
                // until a mapped response arrives.
                saveStatusCode(status);
                if (connectivityChecker.isConnected()) {
                    return Observable.just(AppStatusResult.unknownError(status));
                } else {
                    return Observable.just(AppStatusResult.offline());
                }
            }
            }
        });
    }

    private void saveUpdateUrl(String value) {
        preferences.putString("update_url", value);
    }

    private String getUpdateUrl() {
        return preferences.getString("update_url", "");
    }

    private void saveStatusCode(final int code) {
        preferences.putInt(statusKey(), code);
    }

    private int getStatusCode() {
        return preferences.getInt(statusKey(), -1);
    }

    private String getSavedLocale() {
        return preferences.getString("PREF_APP_STATUS_LOCALE", null);
    }

    private void saveLocale() {
        preferences.putString("PREF_APP_STATUS_LOCALE", HttpConfig.getCurrentLocale());
    }

    /**
     * A null body removes the stored JSON, so loadConfig then returns null and a cached ok result
     * carries no config.
     */
    private void saveConfig(final com.raltalor.purple.android.app.config.AppConfig config) {
        if (config != null) {
            preferences.putString(configKey(), gson.toJson(config));
        } else {
            preferences.remove(configKey());
        }
    }

    private com.raltalor.purple.android.app.config.AppConfig loadConfig() {
        final String json = preferences.getString(configKey(), null);
        if (json == null) {
            return null;
        } else {
            return gson.fromJson(json, com.raltalor.purple.android.app.config.AppConfig.class);
        }
    }

    /**
     * Keys use the app id from the purple.config AppConfig, a different type from the backend
     * AppConfig that is stored as JSON.
     */
    private String statusKey() {
        return "status_".concat(appConfig.getAppId());
    }

    private String configKey() {
        return "app_status_".concat(appConfig.getAppId());
    }

    private void notifyListeners(final AppStatusResult result) {
        // Listeners are called on a snapshot, so a listener that adds or removes listeners does
        // not change the current round.
        final Set<AppStatusListener> listenerCopy = new HashSet<>(listeners);

        for (final AppStatusListener listener : listenerCopy) {
            listener.onAppStatusChanged(result);
        }
    }
}
