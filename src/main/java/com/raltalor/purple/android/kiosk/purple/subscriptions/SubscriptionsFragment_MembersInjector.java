/*
 * Sets four dependencies on a SubscriptionsFragment in one static call, each argument going into
 * the fragment field of the same name. The private constructor keeps the class from being
 * instantiated. The fields stay unset until this runs, so it must happen before the fragment uses
 * them.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

/**
 * Writes SubscriptionsFragment's package-private fields.
 */
public final class SubscriptionsFragment_MembersInjector {

    private SubscriptionsFragment_MembersInjector() {
    }

    public static void injectMembers(SubscriptionsFragment instance, KioskManagerImpl kioskStore, KioskPurchasesManager billingManager,
                                     HttpConfig billingHelper, ConnectivityService connectivityMonitor) {
        instance.kioskStore = kioskStore;
        instance.billingManager = billingManager;
        instance.billingHelper = billingHelper;
        instance.connectivityMonitor = connectivityMonitor;
    }
}
