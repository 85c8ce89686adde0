/*
 * Contract that the entitlement presenter drives. It has setters for field types, lengths, action
 * flags, online state and which screen is showing, plus getters for the entered credentials and a
 * check on whether an action is enabled.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

public interface EntitlementView {

    void setUsernameTextType(KioskEntitlementTextType type);

    void showError(EntitlementException exc);

    void setUsername(String username);

    void setPasswordFieldVisible(boolean passwordFieldVisible);

    /**
     * The flags are in the order register, recovery, more. The presenter passes all false while a
     * user is logged in.
     */
    void setFieldsEnabled(
        boolean registerAction,
        boolean recoveryAction,
        boolean moreAction);

    void setUsernameMaxLength(int usernameMaxLength);

    void setPasswordTextType(KioskEntitlementTextType type);

    void setPasswordMaxLength(int passwordMaxLength);

    /**
     * The presenter uses this to decide whether an action's analytics event is sent.
     */
    boolean isActionEnabled(String actionName);

    void setOnline(boolean isOnline);

    void setRememberMeChecked(boolean isEnabled);

    void setRegistrationVisible(boolean registrationEnabled);

    void showLoading();

    void showLoggedOutView();

    void hideLoading();

    void showLoggedInView();

    void showGenericError();

    /**
     * For auth-code login, this value is sent as the auth code.
     */
    String getUsername();

    String getPassword();

    void clearFields();
}
