/*
 * Outcome of applying a subscription code: a status flag, plus the exception when the outcome is a
 * failure.
 */
package com.raltalor.purple.android.kiosk.subscriptions;

public class SubscriptionCodeResult {

    public enum Status {
        SUCCESS,
        FAILURE
    }

    public static SubscriptionCodeResult success() {
        return new SubscriptionCodeResult(SubscriptionCodeResult.Status.SUCCESS);
    }

    public static SubscriptionCodeResult failure(Exception exception) {
        return new SubscriptionCodeResult(SubscriptionCodeResult.Status.FAILURE, exception);
    }

    private final Status status;

    private final Exception error;

    /**
     * Success results go through here and get a null error.
     */
    private SubscriptionCodeResult(SubscriptionCodeResult.Status status) {
        this(status, null);
    }

    private SubscriptionCodeResult(SubscriptionCodeResult.Status status, Exception error) {
        this.status = status;
        this.error = error;
    }

    /**
     * Returns null for results made by success(). For failure(e), it returns e.
     */
    public Exception getError() {
        return error;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }
}
