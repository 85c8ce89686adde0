/*
 * Builds a LoginPresenter for one login fragment, taking the login mode from that fragment's
 * arguments and passing the other ten dependencies through in the order LoginPresenter's
 * constructor expects.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.os.Bundle;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

/**
 * Module providing dependencies for {@link LoginPresenter}.
 */
public class LoginPresenterModule {

    /**
     * Kept so the arguments are read when a presenter is created, not when the module is
     * constructed.
     */
    private final EntitlementLoginFragment fragment;

    public LoginPresenterModule(EntitlementLoginFragment fragment) {
        this.fragment = fragment;
    }

    public LoginPresenter createPresenter(de.psdev.asyncotto.EventBus eventBus,
                                   KioskConfig config,
                                   EntitlementManager entitlementManager,
                                   KioskPurchasesManager kioskPurchasesManager,
                                   KioskManagerImpl kioskManager,
                                   ConnectivityService connectivityService,
                                   KioskSettings appSettings,
                                   KioskContext kioskContext,
                                   KioskFragmentFactory kioskFragmentFactory,
                                   KioskListener kioskListener) {
        Bundle arguments = fragment.getArguments();
        // The stored int is a LoginMode ordinal: a missing key gives 0, the first constant, a
        // value outside the range of values() throws ArrayIndexOutOfBoundsException, and null
        // arguments make getInt fail with NullPointerException.
        LoginMode loginMode = LoginMode.values()[arguments.getInt("loginMode", 0)];
        return new LoginPresenter(loginMode, eventBus, config, entitlementManager, kioskPurchasesManager, kioskManager, connectivityService, appSettings, kioskContext, kioskFragmentFactory, kioskListener);
    }
}
