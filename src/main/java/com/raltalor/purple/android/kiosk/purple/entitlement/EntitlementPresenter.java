package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

/**
 * Presenter for the {@link EntitlementFragment}.
 */
public class EntitlementPresenter extends EntitlementPresenter2<EntitlementView> {

    /**
     * Adds nothing to EntitlementPresenter2 beyond fixing its type argument to EntitlementView. All ten
     * dependencies are passed through unchanged and in the same order.
     */
    public EntitlementPresenter(de.psdev.asyncotto.EventBus eventBus, KioskConfig config, EntitlementManager entitlementManager, KioskPurchasesManager kioskPurchasesManager, KioskManagerImpl kioskManager, ConnectivityService connectivityService, KioskSettings kioskSettings, KioskContext kioskContext, KioskFragmentFactory kioskFragmentFactory, KioskListener kioskListener) {
        super(eventBus, config, entitlementManager, kioskPurchasesManager, kioskManager, connectivityService, kioskSettings, kioskContext, kioskFragmentFactory, kioskListener);
    }

}
