/*
 * Keeps the entitlement login session: login, verification and logout go through the entitlement
 * API, and their results are stored in preferences as an access token and a login name, with a
 * non-empty stored token meaning logged in. A BehaviorSubject publishes state changes: the login
 * calls emit LOGGING_IN when subscribed, logout emits LOGGING_OUT when a token is held, and a
 * final state follows the response or its error. Failures pass through LoginErrorHandler, which
 * clears stored credentials on HTTP 403 and turns every error into an EntitlementException, either
 * parsed from the response body or wrapping the original. The instance also serves login metadata
 * to the metadata manager it registers with.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.text.TextUtils;

import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginResult;
import com.raltalor.purple.android.kiosk.entitlement.LoginStateChange;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implementation of the {@link EntitlementManager} interface using an actual entitlement service.
 */

public class RetrofitEntitlementManager implements MetadataManager.MetadataProvider, EntitlementManager {

    /**
     * Empty annotation array passed to Retrofit when asking for the error-body converter.
     */
    static final Annotation[] NO_ANNOTATIONS = new Annotation[0];

    static final Logger LOG = LoggerFactory.getLogger(RetrofitEntitlementManager.class);
    final Retrofit retrofit;

    private final AndroidStatusSource preferences;
    private final EntitlementAPI entitlementApi;
    private final KioskListener tracker;
    /**
     * Receives the role list from each successful login or verification, and null on logout or
     * HTTP 403.
     */
    final MenuContentHost roleStore;
    private final KioskConfig settings;
    /**
     * Starts at LOGGED_IN or LOGGED_OUT according to the stored token and replays the latest
     * change to each new subscriber.
     */
    final BehaviorSubject<LoginStateChange> loginStateSubject;

    public RetrofitEntitlementManager(KioskConfig settings, AndroidStatusSource preferences, Retrofit retrofit, EntitlementAPI entitlementApi,
                                      KioskListener tracker, MenuContentHost roleStore, MetadataManager listener) {
        this.settings = settings;
        this.preferences = preferences;
        this.retrofit = retrofit;
        this.entitlementApi = entitlementApi;
        this.tracker = tracker;
        this.roleStore = roleStore;

        // isLoggedIn reads preferences, so this call and the subject's initial value below rely on
        // preferences being assigned first.
        tracker.onStateChanged("HAS_ENTITLEMENT_LOGIN", isLoggedIn());

        // A null metadata manager is allowed; the instance is then not registered as a provider.
        if (listener != null) {
            listener.addProvider(this);
        }

        loginStateSubject = BehaviorSubject.createDefault(new LoginStateChange(isLoggedIn() ? LoginState.LOGGED_IN : LoginState.LOGGED_OUT,
                LoginStateChangeReason.NONE));
    }

    @Override
    public Observable<LoginResult> loginWithAuthCode(final String authCode) {
        // defer postpones the LOGGING_IN emission and the request until subscription, and repeats
        // both for each subscriber.
        return Observable.defer(() -> {
            loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGING_IN, LoginStateChangeReason.USER));
            return entitlementApi.login(authCode)
                    .doOnNext(loginResponse -> {
                        // The token and name are stored before LOGGED_IN is emitted, so observers
                        // reacting to it already find the new token in preferences.
                        saveAccessToken(loginResponse.getAccessToken());
                        updateLoginName(authCode);
                        roleStore.setMenuItems(loginResponse.getRoles());
                        loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGED_IN, LoginStateChangeReason.USER));
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(LoginStateChangeReason.USER));
        });
    }

    @Override
    public Observable<LoginResult> loginWithCredentials(final String username, final String password) {
        return Observable.defer(() -> {
            loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGING_IN, LoginStateChangeReason.USER));
            return entitlementApi.login(username, password)
                    .doOnNext(loginResponse -> {
                        // Unlike the auth-code path, a credential login also reports
                        // HAS_ENTITLEMENT_LOGIN as true.
                        if (tracker != null) {
                            tracker.onStateChanged("HAS_ENTITLEMENT_LOGIN", true);
                        }
                        saveAccessToken(loginResponse.getAccessToken());
                        updateLoginName(username);
                        roleStore.setMenuItems(loginResponse.getRoles());
                        loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGED_IN, LoginStateChangeReason.USER));
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(LoginStateChangeReason.USER));
        });
    }

    @Override
    public void storeCredentials(String accessToken, String loginName) {
        saveAccessToken(accessToken);
        // A null or empty login name removes the stored one rather than writing an empty one.
        if (!TextUtils.isEmpty(loginName)) {
            updateLoginName(loginName);
        } else {
            clearLoginName();
        }
        loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGED_IN, LoginStateChangeReason.USER));
    }

    @Override
    public Observable<LoginResult> verifyLogin() {
        return Observable.defer(() -> {
            // With no stored token no request is made; the caller receives a LoginResponse with a
            // null token and an empty role list, and the state stays as it was.
            if (!isLoggedIn()) {
                return Observable.just(new LoginResponse(null, null));
            }
            // Errors are tagged AUTOMATIC, and since this path never emits LOGGING_IN, a non-403
            // failure changes the state only when it already reads LOGGING_IN.
            return entitlementApi.verifyLogin(getAccessToken())
                    .doOnNext(loginResponse -> {
                        // Replaces the stored token and roles but keeps the login name and emits
                        // no state change on success.
                        saveAccessToken(loginResponse.getAccessToken());
                        roleStore.setMenuItems(loginResponse.getRoles());
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(LoginStateChangeReason.AUTOMATIC));
        });
    }

    @Override
    public Observable<Object> logout() {
        return Observable.defer(() -> {
            if (!isLoggedIn()) {
                // Without a stored token, logout succeeds at once with no request and no state
                // change.
                return Observable.just(LogoutResult.Success.INSTANCE);
            }
            loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGING_OUT, LoginStateChangeReason.USER));
            return entitlementApi.logout(getAccessToken())
                    .doOnTerminate(() -> {
                        if (tracker != null) {
                            tracker.onStateChanged("HAS_ENTITLEMENT_LOGIN", false);
                        }
                        clearAccessToken();
                        clearLoginName();
                        roleStore.setMenuItems((List<String>) null);
                        loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGED_OUT, LoginStateChangeReason.USER));
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(LoginStateChangeReason.USER))
                    .map(rxResponse -> {
                        // Only items reach this map, since errors were already turned into error
                        // signals above. An item flagged as an error becomes a LogoutResult.Error:
                        // with a response, its text is the error body or else the status code and
                        // message; without one, the throwable's message or else a fallback showing
                        // the item itself.
                        if (rxResponse.isError()) {
                            Response response = rxResponse.response();
                            if (response != null) {
                                ResponseBody errorBody = response.errorBody();
                                if (errorBody != null) {
                                    // string() reads the body and can throw IOException, which the
                                    // map turns into an error signal.
                                    return new LogoutResult.Error(errorBody.string());
                                } else {
                                    // For example, a 500 response with message Server Error and no
                                    // body yields "Error with response: 500 Server Error".
                                    return new LogoutResult.Error(String.format(Locale.ENGLISH, "Error with response: %d %s", response.code(), response.message()));
                                }
                            } else {
                                Throwable error = rxResponse.error();
                                if (error != null) {
                                    return new LogoutResult.Error(error.getMessage());
                                }
                                return new LogoutResult.Error(String.format("Unknown error: %s", rxResponse));
                            }
                        }
                        return LogoutResult.Success.INSTANCE;
                    });
        });
    }

    @Override
    public Observable<LoginStateChange> getLoginState() {
        // Returns the subject itself, so a new subscriber first receives the current state.
        return loginStateSubject;
    }

    @Override
    public String getAccessToken() {
        return preferences.getString("PREF_ENTITLEMENT_ACCESS_TOKEN", null);
    }

    @Override
    public String getLoginName() {
        return preferences.getString("PREF_ENTITLEMENT_USERNAME", null);
    }

    @Override
    public void updateAccessToken(String accessToken) {
        LOG.debug("updateAccessToken");
        saveAccessToken(accessToken);
    }

    @Override
    public void updateLoginName(String loginName) {
        LOG.debug("updateLoginName[loginName={}]", loginName);
        preferences.putString("PREF_ENTITLEMENT_USERNAME", loginName);
    }

    /**
     * TextUtils.isEmpty treats both a null and an empty token as logged out.
     */
    @Override
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public String getMetadataValue(String parameter) {
        return getAllMetadataKeyValues().get(parameter);
    }

    @Override
    public Map<String, String> getAllMetadataKeyValues() {
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("entitlement_forced_login_enabled", String.valueOf(settings.isEntitlementAppStartForcedLoginEnabled()));
        // The forced-login flag is always present; login name and token are added only while a
        // token is stored.
        if (isLoggedIn()) {
            parameters.put("entitlement_login", getLoginName());
            parameters.put("entitlement_token", getAccessToken());
        }
        return parameters;
    }

    private void saveAccessToken(String accessToken) {
        LOG.debug("saveAccessToken");
        preferences.putString("PREF_ENTITLEMENT_ACCESS_TOKEN", accessToken);
    }

    void clearAccessToken() {
        preferences.remove("PREF_ENTITLEMENT_ACCESS_TOKEN");
    }

    void clearLoginName() {
        preferences.remove("PREF_ENTITLEMENT_USERNAME");
    }

    /**
     * Inner class so it can reach the manager's preferences, subject, role store and Retrofit
     * instance; the reason tags any state it emits.
     */
    private class LoginErrorHandler<T> implements Function<Throwable, Observable<? extends T>> {

        private final LoginStateChangeReason reason;

        public LoginErrorHandler(LoginStateChangeReason reason) {
            this.reason = reason;
        }

        @Override
        public Observable<? extends T> apply(Throwable e) throws Exception {
            if (e instanceof HttpException) {
                HttpException error = (HttpException) e;
                // HTTP 403 ends the session locally: credentials and roles are dropped and
                // LOGGED_OUT is emitted whatever the current state.
                if (error.response().code() == HttpURLConnection.HTTP_FORBIDDEN) { // forbidden
                    LOG.warn("Forbidden error during entitlement call, removing login information (force logout)");
                    clearAccessToken();
                    clearLoginName();
                    roleStore.setMenuItems((List<String>) null);
                    loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGED_OUT, reason));
                } else if (loginStateSubject.getValue().getLoginState() == LoginState.LOGGING_IN) {
                    loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGED_OUT, reason));
                }
                // Retrofit's converter parses the error body into an EntitlementException, which
                // replaces the HttpException for subscribers.
                Converter<ResponseBody, Throwable> errorConverter =
                        retrofit.responseBodyConverter(EntitlementException.class, NO_ANNOTATIONS);
                try {
                    Throwable convertedError = errorConverter.convert(error.response().errorBody());
                    return Observable.error(convertedError);
                } catch (IOException ioEx) {
                    // If parsing fails, the IOException is wrapped with code 1 and an empty
                    // message.
                    return Observable.error(new EntitlementException(1, "", ioEx));
                }
            } else {
                if (loginStateSubject.getValue().getLoginState() == LoginState.LOGGING_IN) {
                    loginStateSubject.onNext(new LoginStateChange(LoginState.LOGGED_OUT, reason));
                }
                // Non-HTTP failures get the same in-progress reset and are wrapped with code 1, an
                // empty message and the original throwable.
                return Observable.error(new EntitlementException(1, "", e));
            }
        }
    }

}
