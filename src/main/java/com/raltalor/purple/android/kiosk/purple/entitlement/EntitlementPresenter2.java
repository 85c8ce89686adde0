/*
 * Presenter for the login screen. It binds an EntitlementView to the entitlement manager's
 * login-state stream and runs login on an IO thread, using an auth code or a username and password
 * depending on the configured password field. After login it validates the entitlement through the
 * purchases manager, and it also logs out in the background and reports analytics events to
 * eventSink. Purchase and connectivity listeners are added in restoreState and removed in
 * onFirstAttach. The login-state subscription lives from attachView to clearView, and most methods
 * act only while a view is bound.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.mvp.BasePresenter;
import com.raltalor.purple.android.commons.mvp.PresenterLifecycle;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManagerListenerAdapter;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginResult;
import com.raltalor.purple.android.kiosk.entitlement.LoginStateChange;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement.LoginCompletedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement.LoginErrorEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement.PrimaryActionEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement.SecondaryActionEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement.TertiaryActionEvent;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntitlementPresenter2<V extends EntitlementView> extends BasePresenter<V> implements ConnectivityListener {

    private static final Logger LOG = LoggerFactory.getLogger(EntitlementPresenter2.class);

    protected final de.psdev.asyncotto.EventBus eventBus;

    protected final KioskConfig settings;

    protected final EntitlementManager entitlementManager;

    protected final KioskPurchasesManager accountStore;

    protected final KioskManagerImpl navigator;

    protected final ConnectivityService connectivityMonitor;

    protected final KioskSettings analyticsTracker;

    protected final KioskContext errorReporter;

    protected final KioskFragmentFactory resourceProvider;

    /**
     * This may be null, so every event call checks it first.
     */
    protected final KioskListener eventSink;

    /**
     * One instance is created per presenter, so the listener removed in onFirstAttach is the same
     * object that was added in restoreState.
     */
    protected final AuthStateListener listener;

    /**
     * This is null until attachView runs, so clearView must only follow attachView.
     */
    private Disposable subscription;

    public EntitlementPresenter2(final de.psdev.asyncotto.EventBus eventBus,
        final KioskConfig settings,
        final EntitlementManager entitlementManager,
        final KioskPurchasesManager accountStore,
        final KioskManagerImpl navigator,
        final ConnectivityService connectivityMonitor,
        final KioskSettings analyticsTracker,
        final KioskContext errorReporter,
        final KioskFragmentFactory resourceProvider,
        final KioskListener eventSink) {
        this.eventBus = eventBus;
        this.settings = settings;
        this.entitlementManager = entitlementManager;
        this.accountStore = accountStore;
        this.navigator = navigator;
        this.connectivityMonitor = connectivityMonitor;
        this.analyticsTracker = analyticsTracker;
        this.errorReporter = errorReporter;
        this.resourceProvider = resourceProvider;
        this.eventSink = eventSink;

        this.listener = new AuthStateListener();
    }

    /*
     * # Lifecycle
     */

    @Override
    public void restoreState(PresenterLifecycle lifecycle) {
        super.restoreState(lifecycle);
        accountStore.addPurchaseListener(listener);
        connectivityMonitor.addListener(this);
    }

    @Override
    public void attachView(V view) {
        super.attachView(view);
        // Each login-state change is delivered on the main thread, reduced to its LoginState, and
        // used to redraw the bound view.
        subscription =
            entitlementManager.getLoginState().observeOn(AndroidSchedulers.mainThread())
                .map(LoginStateChange::getLoginState)
                .subscribe(this::updateUiForLoginState);

        // Field types, lengths and flags come from settings and are applied once each time a view
        // is attached.
        populateView(view);
    }

    @Override
    public void clearView() {
        // Disposing before detaching stops state updates from reaching a view that is about to go
        // away.
        subscription.dispose();
        super.clearView();
    }

    @Override
    public void onFirstAttach() {
        connectivityMonitor.removeListener(this);
        accountStore.removePurchaseListener(listener);
        super.onFirstAttach();
    }

    /*
     * # Public API
     */

    @Override
    public void onConnectivityChanged(final NetworkType networkType) {
        // Any network type counts as online, because the type argument is ignored.
        if (hasView()) {
            view.setOnline(true);
        }
    }

    @Override
    public void onDisconnected() {
        if (hasView()) {
            // When the connection drops, a logged-in user is still shown as online, and a
            // logged-out user is shown as offline.
            view.setOnline(entitlementManager.isLoggedIn());
        }
    }

    public void onLoginRequested() {
        // This branch has no null check on view, so a view must be bound when this is called.
        if (entitlementManager.isLoggedIn()) {
            view.showLoggedInView();
        } else {
            login();
        }
    }

    public void login() {
        if (view == null) {
            LOG.warn("Cannot login when no view is bound");
            return;
        }

        // Offline login attempts are dropped without any message to the user.
        if (!connectivityMonitor.isConnected()) {
            LOG.warn("Cannot login when no internet connection available");
            return;
        }

        final String username = view.getUsername();

        final Observable<LoginResult> loginSingle;
        // When the password field is DISABLED, the username text alone is sent as an auth code and
        // the password is never read.
        if (settings.getEntitlementLoginPasswordFieldType()
            == KioskEntitlementTextType.DISABLED) {
            loginSingle = entitlementManager.loginWithAuthCode(username);
        } else {
            final String password = view.getPassword();
            loginSingle = entitlementManager.loginWithCredentials(username, password);
        }

        // The login runs on the IO scheduler and its result arrives on the main thread.
        // singleOrError() needs exactly one emission, so an empty stream or more than one result
        // goes to onError and is reported as a login error.
        loginSingle.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .singleOrError()
            .subscribe(
                new DisposableSingleObserver() {

                    @Override
                    public void onSuccess(Object result) {
                        handleLoginSuccess((LoginResult) result);
                    }

                    public void handleLoginSuccess(LoginResult result) {
                        // bridge the callback in the listener to this onSuccess() callback
                        accountStore.validateEntitlement(new AuthStateListener() {

                            @Override
                            public void onEntitlementVerified() {
                                onLoginCompleted();
                            }

                            @Override
                            public void onEntitlementForbidden() {
                                onLoginCompleted();
                            }

                            @Override
                            public void onEntitlementError() {
                                // No exception is available here, so onLoginError shows the
                                // generic error.
                                onLoginError(username, null);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoginError(username, e);
                    }
                });
    }

    public void logout() {
        if (hasView()) {
            view.showLoading();
        }

        // log out, reset the purchases and reload the kiosk in the background, ignoring errors,
        // then finish on the main thread
        Completable.fromAction(() -> {
            entitlementManager.logout()
                .onErrorResumeNext(e -> {
                    return Observable.empty();
                }).blockingSubscribe();

            accountStore.clearGrants();

            navigator.syncKiosk()
                .onErrorResumeNext(Observable.empty())
                .blockingSubscribe();
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                this::finishLoginFlow,
                e -> finishLoginFlow());
    }

    /*
     * # Analytics
     */

    public void trackPrimaryAction(final String source) {
        // An event is sent only when a view is bound, the view reports the configured register
        // action as enabled, and an event sink exists. The secondary and tertiary variants below
        // follow the same checks with the recovery and more actions.
        if (view == null) {
            return;
        }

        final String actionName = settings.getEntitlementLoginLinkRegister();
        if (!view.isActionEnabled(actionName)) {
            return;
        }
        if (eventSink != null) {
            eventSink.onFirstEvent(new PrimaryActionEvent(source, actionName));
        }
    }

    public void trackSecondaryAction(final String source) {
        if (view == null) {
            return;
        }

        final String actionName = settings.getEntitlementLoginLinkRecovery();
        if (!view.isActionEnabled(actionName)) {
            return;
        }
        if (eventSink != null) {
            eventSink.onFirstEvent(new SecondaryActionEvent(source, actionName));
        }
    }

    public void trackTertiaryAction(final String source) {
        if (view == null) {
            return;
        }

        final String actionName = settings.getEntitlementLoginLinkMore();
        if (!view.isActionEnabled(actionName)) {
            return;
        }
        if (eventSink != null) {
            eventSink.onFirstEvent(new TertiaryActionEvent(source, actionName));
        }
    }

    /*
     * # Events
     */

    protected void onLoginCompleted() {
        if (eventSink != null) {
            // The login name is read when the event is sent, after the manager has completed the
            // login.
            final String username = entitlementManager.getLoginName();
            eventSink.onFirstEvent(new LoginCompletedEvent(username));
        }

        // After a completed login the entered fields are cleared and the logged-out view is shown.
        if (view != null) {
            resetView(view);
            view.showLoggedOutView();
        }
    }

    /*
     * # Internal
     */

    protected void populateView(final V view) {

        // The initial remember-me state comes from isEntitlementLoginLogoEnabled, which is a
        // different setting from the field below it.
        view.setRememberMeChecked(settings.isEntitlementLoginLogoEnabled());

        final KioskEntitlementTextType usernameType =
            settings.getEntitlementLoginTextFieldType();
        // The lengths are Integer values passed to int setters, so a null setting throws on
        // unboxing.
        final Integer usernameMaxLength = settings.getEntitlementLoginTextMaxLength();
        view.setUsernameTextType(usernameType);
        view.setUsernameMaxLength(usernameMaxLength);

        final KioskEntitlementTextType passwordType =
            settings.getEntitlementLoginPasswordFieldType();
        final Integer passwordMaxLength = settings.getEntitlementLoginPasswordMaxLength();
        view.setPasswordTextType(passwordType);
        view.setPasswordMaxLength(passwordMaxLength);

        view.setRegistrationVisible(isRegistrationEnabled());
    }

    /**
     * In the transitional states, loading is shown, the fields are set up as for the state being
     * left, and loading is hidden straight away. All of these calls run synchronously on the same
     * thread.
     */
    protected void updateUiForLoginState(EntitlementManager.LoginState loginState) {
        LOG.debug("updateUiForLoginState[loginState={}]", loginState);
        if (view == null) {
            return;
        }

        switch (loginState) {
            case LOGGED_OUT: {
                view.showLoggedOutView();
                updateUiLoggedOut(view);
                break;
            }
            case LOGGING_IN: {
                view.showLoading();
                updateUiLoggedOut(view);
                view.hideLoading();
                break;
            }
            case LOGGED_IN: {
                // LOGGED_IN shows the same screen as LOGGED_OUT; the difference comes from
                // updateUiLoggedIn, which fills in the username and disables the actions.
                view.showLoggedOutView();
                updateUiLoggedIn(view);
                break;
            }
            case LOGGING_OUT: {
                view.showLoading();
                updateUiLoggedIn(view);
                view.hideLoading();
                break;
            }
        }
    }

    /**
     * Registration visibility follows the login-description setting, and subclasses can override
     * this method.
     */
    protected boolean isRegistrationEnabled() {
        return settings.isEntitlementLoginDescriptionEnabled();
    }

    private void updateUiLoggedIn(final V view) {
        final String username = entitlementManager.getLoginName();
        view.setUsername(username);

        // All three actions (register, recovery and more) are disabled while a user is logged in.
        view.setFieldsEnabled(false, false, false);

        // Because the user is logged in here, this value is always true.
        final boolean isOnline = connectivityMonitor.isConnected() || entitlementManager.isLoggedIn();
        view.setOnline(isOnline);
    }

    private void updateUiLoggedOut(final V view) {
        // The password field is hidden exactly when login uses an auth code, matching the branch
        // in login().
        view.setPasswordFieldVisible(
            settings.getEntitlementLoginPasswordFieldType() != KioskEntitlementTextType.DISABLED);

        view.setFieldsEnabled(
            settings.isEntitlementLoginLinkRegisterEnabled(),
            settings.isEntitlementLoginLinkRecoveryEnabled(),
            settings.isEntitlementLoginLinkMoreEnabled());

        final boolean isOnline = connectivityMonitor.isConnected();
        view.setOnline(isOnline);
    }

    /**
     * An EntitlementException is shown with its specific error. Any other throwable, including the
     * null passed from the entitlement-check path, leads to the generic error.
     */
    private void onLoginError(final String username, final Throwable exception) {
        if (eventSink != null) {
            eventSink.onFirstEvent(new LoginErrorEvent(username));
        }

        if (exception instanceof EntitlementException) {
            final EntitlementException exc = (EntitlementException) exception;
            // There are three placeholders and four arguments. SLF4J treats the trailing Throwable
            // as the exception to log, so the cause also appears with its stack trace.
            LOG.warn("onLoginError: code: {} message: {} cause: {}",
                exc.getErrorCode(),
                exc.getErrorMessage(),
                exc.getCause(),
                exc.getCause());
            if (view != null) {
                view.showError(exc);
            }
        } else {
            LOG.warn("onLoginError: cause: {}", exception == null ? "null" : exception.toString());
            if (view != null) {
                view.showGenericError();
            }
        }
    }

    private void finishLoginFlow() {
        final boolean isAppStartLoginEnabled = settings.isEntitlementAppStartLoginEnabled();
        final boolean isAppStartForcedLoginEnabled = settings.isEntitlementAppStartForcedLoginEnabled();
        if (view != null) {
            // Fields are kept only when both app-start login and forced login are enabled. For
            // example, enabled with forced disabled means the fields are cleared.
            if (isAppStartLoginEnabled && isAppStartForcedLoginEnabled) {
                // don't clear fields when forced login
                view.showLoggedOutView();
            } else {
                resetView(view);
                view.showLoggedOutView();
            }
        }
    }

    private void resetView(EntitlementView view) {
        view.clearFields();
    }

    /**
     * Each purchase callback reads the next login state, takes only that one value and redraws the
     * UI. Without an observeOn, the redraw runs on the thread where the state is emitted.
     */
    private class AuthStateListener extends KioskPurchasesManagerListenerAdapter {

        @Override
        public void onEntitlementVerified() {
            entitlementManager.getLoginState().take(1)
                .map(LoginStateChange::getLoginState)
                .subscribe(EntitlementPresenter2.this::updateUiForLoginState);
        }

        @Override
        public void onEntitlementForbidden() {
            entitlementManager.getLoginState().take(1)
                .map(LoginStateChange::getLoginState)
                .subscribe(EntitlementPresenter2.this::updateUiForLoginState);
        }

        @Override
        public void onEntitlementError() {
            entitlementManager.getLoginState().take(1)
                .map(LoginStateChange::getLoginState)
                .subscribe(EntitlementPresenter2.this::updateUiForLoginState);
        }
    }
}
