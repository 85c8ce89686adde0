/*
 * Converts pay-me item types to the application's purchase enums, with INAPP mapping to the
 * single-purchase values and SUBS to the subscription values.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.github.jberkel.pay.me.model.ItemType;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType;

/**
 * Maps the ItemType from the pay-me library to the
 * corresponding enums of the current application
 */
public final class ItemTypeMapper {

    private ItemTypeMapper() {
        // util class
    }

    /**
     * Any other item type maps to PurchaseType.UNKNOWN.
     */
    public static PurchaseType toPurchaseType(ItemType itemType) {
        switch (itemType) {
            case INAPP:
                return PurchaseType.SINGLE_PURCHASE;
            case SUBS:
                return PurchaseType.SUBSCRIPTION;
            default:
                return PurchaseType.UNKNOWN;

        }
    }

    /**
     * Any other item type returns null, which passes into the PurchaseResult built in
     * onIabPurchaseFinished.
     */
    public static PurchaseKind toPurchaseKind(ItemType itemType) {
        switch (itemType) {
            case INAPP:
                return PurchaseKind.INAPP;
            case SUBS:
                return PurchaseKind.SUBSCRIPTION;
            default:
                return null;
        }
    }

}
