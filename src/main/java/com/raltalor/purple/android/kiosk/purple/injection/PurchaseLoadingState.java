/*
 * IssuePurchaseInfo marker without state; INSTANCE is the only object, since the constructor is
 * private.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.IssuePurchaseInfo;

public class PurchaseLoadingState extends IssuePurchaseInfo {

    public static final PurchaseLoadingState INSTANCE = new PurchaseLoadingState();

    private PurchaseLoadingState() {
    }

}
