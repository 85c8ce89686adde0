/*
 * Singleton IssuePurchaseInfo subclass; the private constructor means INSTANCE is the one value
 * callers compare against.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.IssuePurchaseInfo;

public class PurchaseSuccessState extends IssuePurchaseInfo {

    public static final PurchaseSuccessState INSTANCE = new PurchaseSuccessState();

    private PurchaseSuccessState() {
    }
}
