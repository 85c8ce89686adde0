package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * Type of a purchase the store reports as owned.
 */
public enum PurchaseType {
    SINGLE_PURCHASE,
    SUBSCRIPTION,
    UNKNOWN
}
