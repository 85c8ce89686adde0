package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.PurchaseState;

public class PurchaseCancelState extends PurchaseState {

    public static final PurchaseCancelState INSTANCE = new PurchaseCancelState();

    private PurchaseCancelState() {
    }
}
