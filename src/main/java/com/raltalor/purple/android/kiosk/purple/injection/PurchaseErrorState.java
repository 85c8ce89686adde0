/*
 * Shared IssuePurchaseInfo subclass value; with a private constructor, INSTANCE is the only object
 * that can exist.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.IssuePurchaseInfo;

public class PurchaseErrorState extends IssuePurchaseInfo {

    public static final PurchaseErrorState INSTANCE = new PurchaseErrorState();

    private PurchaseErrorState() {
    }

}
