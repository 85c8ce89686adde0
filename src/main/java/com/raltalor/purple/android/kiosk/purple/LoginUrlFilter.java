package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.Predicate;

/**
 * Passes the login URL only while the custom (HTML) entitlement UI is enabled.
 */
public final class LoginUrlFilter implements Predicate<String> {

    private final KioskConfig config;

    public LoginUrlFilter(KioskConfig config) {
        this.config = config;
    }

    @Override
    public boolean test(String url) {
        return config.isEntitlementCustomUiEnabled();
    }
}
