package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * Kind of a store product: a single in-app purchase or a subscription.
 */
public enum PurchaseKind {
    INAPP,
    SUBSCRIPTION
}
