/*
 * Pairs an EntitlementManager.LoginState with the LoginStateChangeReason behind it.
 * EntitlementManager.getLoginState streams these. Both fields are final and set once in the
 * constructor.
 */
package com.raltalor.purple.android.kiosk.entitlement;

import com.raltalor.purple.android.kiosk.purple.entitlement.LoginStateChangeReason;

/**
 * A new login state and what caused it.
 */
public class LoginStateChange {

    private final EntitlementManager.LoginState loginState;
    private final LoginStateChangeReason reason;

    public LoginStateChange(EntitlementManager.LoginState loginState, LoginStateChangeReason reason) {
        this.loginState = loginState;
        this.reason = reason;
    }

    public EntitlementManager.LoginState getLoginState() {
        return loginState;
    }
}
