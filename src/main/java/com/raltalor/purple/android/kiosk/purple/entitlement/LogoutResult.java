/*
 * A logout ends either in Success or in an Error that carries a message.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

/**
 * Outcome of an entitlement logout.
 */
public abstract class LogoutResult {

    public static final class Success extends LogoutResult {
        /**
         * Success holds no state, so every caller shares this one instance.
         */
        public static final Success INSTANCE = new Success();

        private Success() {
        }
    }

    public static final class Error extends LogoutResult {
        private final String message;

        public Error(String message) {
            this.message = message;
        }
    }
}
