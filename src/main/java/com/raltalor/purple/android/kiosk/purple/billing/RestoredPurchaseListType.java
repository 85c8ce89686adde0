package com.raltalor.purple.android.kiosk.purple.billing;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson type of a stored list of {@link RestoredPurchase}.
 */
public final class RestoredPurchaseListType {

    private RestoredPurchaseListType() {
    }

    public static Type get() {
        return new TypeToken<List<RestoredPurchase>>() {
        }.getType();
    }
}
