/*
 * Checked exception family that SubscriptionChecker uses to report a failed check; the private
 * subclass constructors force creation through the three static factories, each of which returns a
 * new instance with a fixed message.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

public abstract class SubscriptionException extends Exception {

    public SubscriptionException(final String message) {
        super(message);
    }

    /**
     * Callers can tell the cases apart with instanceof on OfflineError, ForbiddenError or
     * UnknownError.
     */
    public static SubscriptionException createOfflineError() {
        return new OfflineError();
    }

    public static SubscriptionException createForbiddenError() {
        return new ForbiddenError();
    }

    public static SubscriptionException createUnknownError() {
        return new UnknownError();
    }

    public static class OfflineError extends SubscriptionException {

        private OfflineError() {
            super("Offline");
        }
    }

    public static class ForbiddenError extends SubscriptionException {

        private ForbiddenError() {
            super("Forbidden");
        }
    }

    public static class UnknownError extends SubscriptionException {

        private UnknownError() {
            super("Unknown error");
        }
    }
}
