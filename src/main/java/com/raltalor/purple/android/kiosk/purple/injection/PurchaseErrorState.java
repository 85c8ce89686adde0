package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.kiosk.PurchaseState;

public class PurchaseErrorState extends PurchaseState {

    public static final PurchaseErrorState INSTANCE = new PurchaseErrorState();

    private PurchaseErrorState() {
    }

}
