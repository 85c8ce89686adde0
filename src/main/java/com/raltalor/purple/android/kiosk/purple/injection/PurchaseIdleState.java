package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.PurchaseState;

public class PurchaseIdleState extends PurchaseState {

    public static final PurchaseIdleState INSTANCE = new PurchaseIdleState();

    private PurchaseIdleState() {
    }
}
