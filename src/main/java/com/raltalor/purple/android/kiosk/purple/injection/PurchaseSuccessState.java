package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.PurchaseState;

public class PurchaseSuccessState extends PurchaseState {

    public static final PurchaseSuccessState INSTANCE = new PurchaseSuccessState();

    private PurchaseSuccessState() {
    }
}
