/*
 * IssuePurchaseInfo marker with no fields; the private constructor keeps INSTANCE unique, so
 * callers compare by reference.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.IssuePurchaseInfo;

public class PurchaseIdleState extends IssuePurchaseInfo {

    public static final PurchaseIdleState INSTANCE = new PurchaseIdleState();

    private PurchaseIdleState() {
    }
}
