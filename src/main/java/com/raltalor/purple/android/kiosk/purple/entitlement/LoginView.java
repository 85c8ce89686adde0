/*
 * Methods the login presenter uses to toggle relogin, show the login button and display errors.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

public interface LoginView extends EntitlementView {

    void setReloginEnabled(boolean enabled);

    void setLoginButtonVisible(boolean visible);

    void showLoginError();
}
