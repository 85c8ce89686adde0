/*
 * Stateless IssuePurchaseInfo marker; the private constructor leaves INSTANCE as the only object,
 * so reference comparison works.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.IssuePurchaseInfo;

public class PurchaseCancelState extends IssuePurchaseInfo {

    public static final PurchaseCancelState INSTANCE = new PurchaseCancelState();

    private PurchaseCancelState() {
    }
}
