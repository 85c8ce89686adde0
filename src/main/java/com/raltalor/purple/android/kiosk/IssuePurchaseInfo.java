package com.raltalor.purple.android.kiosk;

/**
 * A grant that gives access to a paid item (trial, code, entitlement, single purchase or store
 * subscription); each kind is one shared instance.
 */
public abstract class IssuePurchaseInfo {
}
