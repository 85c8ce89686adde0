package com.raltalor.purple.android.kiosk.purple.injection;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.raltalor.purple.android.commons.settings.CommonsStore;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskTrackingService;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfigurationManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import de.psdev.asyncotto.EventBus;

public final class PurplePurchaseModule {


    public final KioskPurchasesManager provideKioskPurchasesManager(@NonNull final Application context, @NonNull final KioskConfigurationManager kioskConfigurationManager, @NonNull final BillingServiceStrategy billingServiceStrategy, @NonNull final SubscriptionChecker subscriptionChecker, @NonNull final CommonsStore persistentDataService, @NonNull final EntitlementManager entitlementManager, @NonNull final EventBus eventBus, @Nullable final KioskTrackingService kioskTrackingService) {
        final PurchaseManager purchaseController = new PurchaseManager(context, kioskConfigurationManager, billingServiceStrategy, subscriptionChecker, persistentDataService, entitlementManager, eventBus, kioskTrackingService);
        return purchaseController;
    }

}
