/*
 * Specialises the shared entitlement presenter for a LoginView, with behaviour set by a LoginMode
 * fixed at construction. In RELOGIN mode it keeps the view's relogin control in step with
 * connectivity. In every mode it filters which login-state updates reach the view, remembering the
 * previous state to spot a finished manual login. finishLoginFlow clears grants, syncs the kiosk
 * off the main thread and then calls onLoginCompleted on the main thread whether the sync succeeds
 * or fails.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.NetworkType;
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
import com.raltalor.purple.android.kiosk.purple.event.entitlement.login.LoginEvent;

public class LoginPresenter extends EntitlementPresenter2 {

    private final LoginMode loginMode;

    private EntitlementManager.LoginState lastLoginState;

    public LoginPresenter(LoginMode loginMode, de.psdev.asyncotto.EventBus eventBus, KioskConfig config, EntitlementManager entitlementManager, KioskPurchasesManager kioskPurchasesManager, KioskManagerImpl kioskManager, ConnectivityService connectivityService, KioskSettings kioskSettings, KioskContext kioskContext, KioskFragmentFactory kioskFragmentFactory, KioskListener kioskListener) {
        super(eventBus, config, entitlementManager, kioskPurchasesManager, kioskManager, connectivityService, kioskSettings, kioskContext, kioskFragmentFactory, kioskListener);
        this.loginMode = loginMode;
    }

    /**
     * Casts to LoginView, so a view of any other EntitlementView type makes this throw
     * ClassCastException.
     */
    @Override
    protected void populateView(EntitlementView view) {
        attachView((LoginView) view);
    }

    protected void attachView(LoginView view) {
        super.populateView(view);
        if (loginMode == LoginMode.RELOGIN) {
            // Sets the initial relogin state from current connectivity; later changes arrive
            // through the two callbacks below.
            view.setReloginEnabled(connectivityMonitor.isConnected());
        }
    }

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
        super.onConnectivityChanged(networkType);
        // The null check covers callbacks that arrive with no view attached.
        if (view != null && loginMode == LoginMode.RELOGIN) {
            ((LoginView) view).setReloginEnabled(true);
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        if (view != null && loginMode == LoginMode.RELOGIN) {
            ((LoginView) view).setReloginEnabled(false);
        }

    }

    @Override
    protected void updateUiForLoginState(EntitlementManager.LoginState loginState) {
        // Example in MANUAL_LOGIN: the states LOGGED_OUT, LOGGING_IN, LOGGED_IN update the UI for
        // the first two and skip the third; a LOGGED_IN with no LOGGING_IN just before it, such as
        // the first update while lastLoginState is still null, is not skipped.
        boolean manualLoginSkip = loginMode == LoginMode.MANUAL_LOGIN
                && lastLoginState == EntitlementManager.LoginState.LOGGING_IN
                && loginState == EntitlementManager.LoginState.LOGGED_IN;
        // In APP_START_LOGIN every LOGGED_IN update is skipped, whatever came before.
        boolean appStartLoginSkip = loginMode == LoginMode.APP_START_LOGIN
                && loginState == EntitlementManager.LoginState.LOGGED_IN;

        if (!manualLoginSkip && !appStartLoginSkip) {
            super.updateUiForLoginState(loginState);
            if (view != null) {
                boolean showLogin = shouldShowLogin();
                ((LoginView) view).setLoginButtonVisible(showLogin);
            }
        }

        // Recorded even for skipped updates, so the next call compares against the state actually
        // received last.
        lastLoginState = loginState;
    }

    @Override
    protected boolean isRegistrationEnabled() {
        // RELOGIN mode always allows registration, whatever the parent returns.
        return super.isRegistrationEnabled() || loginMode == LoginMode.RELOGIN;
    }

    @Override
    protected void onLoginCompleted() {
        // Reports a LoginEvent carrying the stored login name only when an event sink is set, then
        // asks an attached view to show its login error.
        if (eventSink != null) {
            String id = entitlementManager.getLoginName();
            eventSink.onFirstEvent(new LoginEvent(id));
        }
        if (view != null) {
            ((LoginView) view).showLoginError();
        }
    }

    /**
     * finish the login flow
     */
    public void finishLoginFlow() {
        accountStore.clearGrants();
        // ignoreElements keeps only completion or error; both paths end in onLoginCompleted on the
        // main thread, so the view is updated even when the sync fails.
        navigator.syncKiosk().ignoreElements()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onLoginCompleted, e -> onLoginCompleted());
    }

    private boolean shouldShowLogin() {
        // Worked example for APP_START_LOGIN or RELOGIN: both settings true gives false, either
        // one false gives true. MANUAL_LOGIN always shows the button and any other mode hides it.
        boolean hasPreviousLogin = settings.isEntitlementAppStartLoginEnabled();
        boolean hasRegistrationServiceUrl = settings.isEntitlementAppStartForcedLoginEnabled();
        switch (loginMode) {
            case APP_START_LOGIN:
            case RELOGIN:
                return !hasPreviousLogin || !hasRegistrationServiceUrl;
            case MANUAL_LOGIN:
                return true;
            default:
                return false;

        }
    }

}
