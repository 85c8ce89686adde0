/*
 * Checked exception that pairs a message with a BillingListener failure reason, so callers can
 * branch on the reason. Both values are fixed at construction, and only the reason has a getter
 * here.
 */
package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

public class BillingFailureException extends Exception {

    private final String message;

    private final BillingServiceStrategy.BillingListener.FailureReason failureReason;

    public BillingFailureException(String message, BillingServiceStrategy.BillingListener.FailureReason failureReason) {
        this.message = message;
        this.failureReason = failureReason;
    }

    public BillingServiceStrategy.BillingListener.FailureReason getFailureReason() {
        return failureReason;
    }

}
