/*
 * Creates the KioskPurchasesManager: provideKioskPurchasesManager builds a PurchaseManager from
 * its eight arguments and returns it through the KioskPurchasesManager type. Only the tracking
 * listener is marked @Nullable, so PurchaseManager can receive null there;
 * KioskPurchasesManagerFactory supplies the arguments and rejects a null return.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import de.psdev.asyncotto.EventBus;

public final class PurplePurchaseModule {


    public final KioskPurchasesManager provideKioskPurchasesManager(@NonNull final Application context, @NonNull final KioskConfig kioskConfigurationManager, @NonNull final BillingServiceStrategy billingServiceStrategy, @NonNull final SubscriptionChecker subscriptionChecker, @NonNull final AndroidStatusSource persistentDataService, @NonNull final EntitlementManager entitlementManager, @NonNull final EventBus eventBus, @Nullable final KioskListener kioskTrackingService) {
        // No instance is kept here, so two calls give two separate managers.
        final PurchaseManager purchaseController = new PurchaseManager(context, kioskConfigurationManager, billingServiceStrategy, subscriptionChecker, persistentDataService, entitlementManager, eventBus, kioskTrackingService);
        return purchaseController;
    }

}
