package com.raltalor.purple.android.kiosk.entitlement;

import io.reactivex.Observable;

/**
 * Entitlement login: logs a user in (auth code or credentials), verifies and ends the session, and
 * keeps the access token and login name.
 */
public interface EntitlementManager {

    enum LoginState {
        LOGGED_OUT,
        LOGGING_IN,
        LOGGED_IN,
        LOGGING_OUT
    }

    Observable<LoginResult> loginWithAuthCode(String authCode);

    Observable<LoginResult> loginWithCredentials(String username, String password);

    void storeCredentials(String accessToken, String loginName);

    Observable<LoginResult> verifyLogin();

    Observable<Object> logout();

    Observable<LoginStateChange> getLoginState();

    String getAccessToken();

    String getLoginName();

    void updateAccessToken(String accessToken);

    void updateLoginName(String loginName);

    boolean isLoggedIn();
}
