/*
 * Hosts the kiosk's child fragment container and decides what fills it at start: onboarding if
 * enabled and not yet shown, else the app-start login when forced login applies, else home via an
 * action URL, followed by the category chooser if one is pending. A private copy of the activity
 * intent is kept, survives state saving, and is replayed once the fragment is resumed, either on
 * kiosk update or after a new intent. Replaying opens a target fragment named in extras and hands
 * any data URI to the action URL manager, removing each so it runs once. While started it listens
 * to kiosk sync events and reports failures; it also observes connectivity to show an indefinite
 * offline snackbar.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.MenuLockHost;
import com.raltalor.purple.android.app.OnNewIntentHandler;
import com.raltalor.purple.android.app.WarningLog;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.connect.composer.ConnectivityLiveData;
import com.raltalor.purple.android.app.purple.onboarding.HtmlOnboardingFragment;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.commons.ext.LiveDataExtKt;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskHandlerRegistry;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.ErrorDialogFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.OnEntitlementAppStartListener;
import com.raltalor.purple.android.kiosk.purple.features.handlers.defaults.DefaultKioskHandler;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import mu.KLogging;

public final class PurpleKioskFragment extends BasePurpleKioskFragment implements OnNewIntentHandler, DialogResultListener, KioskManager.KioskListener,
        OnEntitlementAppStartListener {
    /**
     * Bundle key for the saved copy of activityIntent, written in onSaveInstanceState and read
     * back in onActivityCreated.
     */
    private static final String STATE_INTENT = "STATE_INTENT";

    @Inject
    public FragmentReplacer kioskFragmentManager;

    @Inject
    public FontLoader appResourcesManager;

    @Inject
    public ErrorReporter errorReporter;

    @Inject
    public KioskContext kioskContext;

    @Inject
    public KioskFragmentFactory kioskFragmentFactory;

    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    /**
     * Intent waiting for the next onResume; set by onNewIntent and by onKioskUpdated when not
     * resumed, then posted and cleared in onResume.
     */
    private Intent pendingKioskIntent;

    /**
     * Last snackbar shown by setOfflineSnackbar, kept so hideNoConnectionOverlay can dismiss it;
     * null until the first offline state.
     */
    private Snackbar offlineSnackbar;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Holds subscriptions that live from onResume to onPause; it is cleared rather than disposed
     * so the same container accepts new additions on the next resume.
     */
    private final CompositeDisposable uiSubscriptions = new CompositeDisposable();

    /**
     * Private copy of the launching or latest intent; handleKioskIntent removes extras and data
     * from this object, so a later replay does not repeat the same navigation.
     */
    private Intent activityIntent;

    /**
     * Set when the category chooser must wait for onboarding or login; showKiosk opens the chooser
     * once and resets it.
     */
    private boolean pendingCategorySelectionDialog;

    /**
     * Resolved on first getValue rather than in the constructor, because viewModelFactory is
     * field-injected only after construction.
     */
    private final Lazy<PurpleKioskFragmentViewModel> viewModel;

    public PurpleKioskFragment() {
        viewModel = LazyKt.lazy(() -> ViewModelProviders.of(this, getViewModelFactory()).get(PurpleKioskFragmentViewModel.class));
    }

    @Override
    protected void setComponent(PurpleKioskContextActivityComponent component) {
        // Fills every @Inject field of this fragment; they stay null until this runs.
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk_purple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each connectivity emission is logged and applied to the overlay on this view; the Kotlin
        // callback has to return Unit.INSTANCE.
        LiveDataExtKt.observeWith(getViewModel().getConnectivityStatus(), this, connectivityState -> {
            Companion.getLogger().debug(() -> "connectivityState -> " + connectivityState);
            updateConnectivityState(connectivityState, view);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = requireActivity();
        Intent intent = activity.getIntent();

        // Restored state wins over activity.getIntent(), so extras already consumed before
        // recreation are not replayed from the unchanged activity intent.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(STATE_INTENT))) {
            this.activityIntent = savedInstanceState.getParcelable(STATE_INTENT);
        } else {
            replaceLocalIntent(intent);
        }

        // Runs on every activity creation, but the onboarding check only fills an empty container,
        // so a restored child fragment is kept.
        startKiosk();
    }

    @Override
    public void onStart() {
        super.onStart();

        KioskHandlerRegistry registry = kioskContext.getHandlerRegistry();
        // The default handler is installed on each start, and only when the context has a
        // registry.
        if (registry != null) {
            registry.setHandler(new DefaultKioskHandler());
        }

        // Paired with removeListener in onStop, so sync callbacks reach this fragment only while
        // it is started.
        kioskController.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        final View view = getView();
        // The pending intent is posted 500 ms after resume on the view's thread; handleKioskIntent
        // checks isResumed again because the fragment may pause within that delay.
        if (pendingKioskIntent != null && view != null) {
            final Intent intent = pendingKioskIntent;
            if (intent != null) {
                view.postDelayed(() -> handleKioskIntent(intent), 500);
            }
            // Cleared at once so a later resume does not post the same intent again.
            pendingKioskIntent = null;
        }

        // Errors are observed on the main thread only while resumed; each opens a dialog tagged by
        // its id, for example id 7 gives tag "error_7".
        uiSubscriptions.add(errorReporter.getErrors().observeOn(AndroidSchedulers.mainThread()).subscribe(error -> {
            Companion.getLogger().info(() -> "Error: " + error);
            DialogFragmentUtils.showDialog(getFragmentManager(), "error_" + error.getId(),
                    () -> ErrorDialogFragment.newInstance(error.getId(), error.toString()));
        }));
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so no error dialog is requested once pausing has begun.
        uiSubscriptions.clear();
        super.onPause();
    }

    @Override
    public void onStop() {
        kioskController.removeListener(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void clearViews() {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when present; onActivityCreated checks containsKey, so a missing key falls
        // back to copying the activity intent.
        if (activityIntent != null) {
            outState.putParcelable(STATE_INTENT, activityIntent);
        }
    }

    @Override
    public void onDestroy() {
        kioskManager.release();

        super.onDestroy();
    }

    @Override
    public void onKioskNotAvailable() {

    }

    @Override
    public void onKioskSyncStarted() {

    }

    @Override
    public void onKioskSyncFinished() {

    }

    @Override
    public void onKioskSyncError(KioskManager.ErrorType errorType, final Exception error, Kiosk kiosk) {
        FragmentActivity activity = getActivity();
        // The menu is unlocked on every sync error, even when the fragment is not resumed and
        // nothing else is shown.
        if (activity instanceof MenuLockHost) {
            ((MenuLockHost) activity).unlockMenu();
        }

        // Errors are only logged and surfaced while resumed. Both branches act the same: with a
        // kiosk already loaded a long toast is enough, without one a retry dialog is shown.
        if (isResumed()) {
            Companion.getLogger().debug(error, () -> "onKioskError[errorType=" + errorType + ", error=" + error + "]");
            switch (errorType) {
                case NO_CONNECTION:
                    if (kiosk != null) {
                        Toast.makeText(getContext(), R.string.kiosk_load_failed, Toast.LENGTH_LONG).show();
                    } else {
                        showRetryKioskXmlDownloadDialog();
                    }
                    break;
                case OTHER:
                default:
                    if (kiosk != null) {
                        Toast.makeText(getContext(), R.string.kiosk_load_failed, Toast.LENGTH_LONG).show();
                    } else {
                        showRetryKioskXmlDownloadDialog();
                    }
                    break;
            }
        }
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    @Override
    public void onKioskUpdated(Kiosk kiosk) {

        // Read once so the immediate and deferred branches use the same reference.
        Intent intent = this.activityIntent;

        // Handled now only when resumed and an intent exists; otherwise the intent, possibly null,
        // becomes pending for onResume.
        if (isResumed() && intent != null) {
            handleKioskIntent(intent);
        } else {
            this.pendingKioskIntent = intent;
        }

        // With external storage on and no default chosen, more than one path asks the user through
        // a dialog, while a single path is stored silently as default; a stored default whose
        // storage is unavailable triggers a warning dialog unless the warning flag is already set.
        if (kioskSyncHelper.isExternalStorageEnabled()) {
            final String storageTypeValue = this.appPreferences.getStringById(R.string.pref_settings_default_storage, null);
            if (storageTypeValue == null) {
                if (kioskSettings.getStoragePaths().size() > 1) {
                    DialogFragmentUtils.showDialog(getChildFragmentManager(), ExternalStorageFoundDialogFragment.TAG,
                            () -> ExternalStorageFoundDialogFragment.Companion.newInstance());
                } else {
                    try {
                        this.appPreferences.putStringById(R.string.pref_settings_default_storage,
                                kioskSettings.getDefaultStoragePath().getId());
                    } catch (Exception e) {
                        // The checked failure of storing the preference is rethrown unchecked, so
                        // it reaches the caller of onKioskUpdated.
                        throw new RuntimeException(e);
                    }
                }
            } else {
                StoragePath path = kioskSettings.getStoragePath(storageTypeValue);
                if (path != null && !kioskSettings.isStorageAvailable(path)
                        && !this.appPreferences.getBooleanById(R.string.pref_storage_missing_path_warning_shown, false)) {
                    DialogFragmentUtils.showDialog(getChildFragmentManager(), DefaultStorageMissingDialogFragment.TAG,
                            () -> DefaultStorageMissingDialogFragment.Companion.newInstance());
                }
            }
        }
    }

    @Override
    public void onEntitlementAppStartFinished() {
        boolean kioskNeedsLogin = this.kioskSyncHelper.isEntitlementAppStartLoginEnabled();
        boolean kioskNeedsSubscription = this.kioskSyncHelper.isEntitlementAppStartForcedLoginEnabled();
        boolean subscriptionValid = entitlementManager.isLoggedIn();
        boolean kioskIsFirstStart = getResources().getBoolean(R.bool.app_onboarding_enabled);
        boolean onboardingShown = appPreferences.getBooleanById(R.string.pref_app_onboarding_shown, false);
        // The chooser is deferred while onboarding is still due or forced login still lacks a
        // logged-in user; otherwise it opens now.
        if ((kioskIsFirstStart && !onboardingShown) || (kioskNeedsLogin && kioskNeedsSubscription && !subscriptionValid)) {
            pendingCategorySelectionDialog = true;
        } else {
            openCategorySelectionDialog();
        }
        // The login screen gives way to the home, or to the login again while it is still needed.
        removeCurrentFragment();
        // Runs after the container is emptied, so it either installs the login again or lets
        // showKiosk open home and consume a pending chooser flag.
        checkForEntitlement();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored copy is replaced and marked pending, so it is replayed on the next onResume
        // after the 500 ms delay rather than immediately.
        replaceLocalIntent(intent);
        pendingKioskIntent = activityIntent;
    }

    @Override
    public void onDialogResult(DialogFragment fragment, int resultCode) {
        // Only chooser results matter: OK and RESULT_FIRST_USER do nothing, while cancel or any
        // other code finishes the activity when selection is still NEEDED.
        if (fragment instanceof CategoryChooserFragment) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                case Activity.RESULT_FIRST_USER:
                    break;
                case Activity.RESULT_CANCELED:
                    if (kioskController.getCategorySelectionStatus() == KioskManager.CategorySelectionStatus.NEEDED) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                    break;

                default:
                    if (kioskController.getCategorySelectionStatus() == KioskManager.CategorySelectionStatus.NEEDED) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCategorySelectionNeeded() {
        // Emptying the container first makes showKiosk open home, after which the set flag makes
        // it open the chooser.
        removeCurrentFragment();
        pendingCategorySelectionDialog = true;
        showKiosk();
    }

    public void openFragment(final Fragment fragment) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Committing after state is saved would throw IllegalStateException, so the request is
        // dropped with only a log line.
        if (fragmentManager.isStateSaved()) {
            Companion.getLogger().info(() -> "Cannot open fragment " + fragment + ", state already saved for " + fragmentManager);
            return;
        }

        // Dialogs are shown with their simple class name as tag and never go into the container.
        if (fragment instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) fragment;
            dialog.show(fragmentManager, dialog.getClass().getSimpleName());
            return;
        }

        Fragment currentFragment = getCurrentFragment();

        boolean backStackEmpty = fragmentManager.getBackStackEntryCount() == 0;
        boolean currentIsBeforeLogin = (currentFragment instanceof EntitlementLoginFragment ||
                currentFragment instanceof HtmlEntitlementLoginFragment);
        boolean nextWillLogin = (fragment instanceof EntitlementLoginFragment ||
                fragment instanceof HtmlEntitlementLoginFragment);

        // A root login screen (empty back stack) is removed synchronously when a non-login
        // fragment follows, and currentFragment is nulled so the replacement is treated as having
        // no current fragment.
        if (currentIsBeforeLogin && backStackEmpty && !nextWillLogin) {
            // remove the entitlement fragment before showing a non-entitlement fragment
            fragmentManager.beginTransaction().remove(currentFragment).commitNow();
            currentFragment = null;
        }

        if (!currentIsBeforeLogin && nextWillLogin) {
            Bundle args = fragment.getArguments();
            if (args != null) {
                // The mode is stored as an enum ordinal; a missing "loginMode" key reads 0,
                // meaning LoginMode.values()[0].
                if (LoginMode.values()[args.getInt("loginMode")] == LoginMode.APP_START_LOGIN) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the app-start
                    // login becomes the only screen, placed directly instead of through
                    // kioskFragmentManager.
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.container_fragment, fragment);
                    transaction.commit();
                    return;
                }
            }
        }

        boolean hasCurrentFragment = currentFragment != null;
        // The flag is false when the container was empty or its login screen was just removed.
        kioskFragmentManager.replaceFragment(fragment, hasCurrentFragment);
    }

    public FragmentReplacer getFragmentReplacer() {
        return kioskFragmentManager;
    }

    public void setFragmentReplacer(FragmentReplacer fragmentManager) {
        this.kioskFragmentManager = fragmentManager;
    }

    public FontLoader getAppResourcesManager() {
        return appResourcesManager;
    }

    public void setAppResourcesManager(FontLoader appResourcesManager) {
        this.appResourcesManager = appResourcesManager;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public void setErrorReporter(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    public KioskContext getKioskContext() {
        return kioskContext;
    }

    public void setKioskContext(KioskContext kioskContext) {
        this.kioskContext = kioskContext;
    }

    public KioskFragmentFactory getKioskFragmentFactory() {
        return kioskFragmentFactory;
    }

    public void setKioskFragmentFactory(KioskFragmentFactory kioskFragmentFactory) {
        this.kioskFragmentFactory = kioskFragmentFactory;
    }

    public ViewModelProvider.Factory getViewModelFactory() {
        return viewModelFactory;
    }

    /**
     * After leaving onboarding, the current connectivity is applied again, because
     * showNoConnectionOverlay skips the snackbar while onboarding is shown.
     */
    public void closeOnboarding() {
        removeCurrentFragment();
        checkForEntitlement();

        View view = getView();
        if (view != null) {
            ConnectivityLiveData.ConnectivityState value = getViewModel().getConnectivityStatus().getValue();
            updateConnectivityState(value, view);
        }
    }

    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        return fragmentManager.findFragmentById(R.id.container_fragment);
    }

    private void updateConnectivityState(ConnectivityLiveData.ConnectivityState connectivityState, View view) {
        // A null value before any emission is ignored, Wifi and Mobile hide the overlay, Offline
        // shows it, and any other state leaves it unchanged.
        if (connectivityState != null) {
            switch (connectivityState) {
                case Wifi:
                case Mobile:
                    hideNoConnectionOverlay();
                    break;
                case Offline:
                    showNoConnectionOverlay(view);
                    break;
            }
        }
    }

    private void openCategorySelectionDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();

        Fragment categoryDialog = fragmentManager.findFragmentByTag(CategoryChooserFragment.TAG);
        // Looked up by tag first so a chooser already showing, such as a restored one, is not
        // opened twice.
        if (categoryDialog == null) {
            CategoryChooserFragment.newInstance().show(fragmentManager,
                    CategoryChooserFragment.TAG);
        }
    }

    private void showRetryKioskXmlDownloadDialog() {
        LoadFailedDialogFragment dialogFragment = LoadFailedDialogFragment.newInstance();
        // Not cancelable, so the dialog can only be left through its own actions.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getChildFragmentManager(), LoadFailedDialogFragment.TAG);
    }

    private void startKiosk() {
        checkForOnboarding();
    }

    private void checkForOnboarding() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment container = fragmentManager.findFragmentById(R.id.container_fragment);
        // An existing child, such as one restored after recreation, is left in place; otherwise
        // onboarding is shown when the resource enables it and the preference says it was not yet
        // shown, else the entitlement check runs.
        if (null == container) {
            boolean kioskIsFirstStart = getResources().getBoolean(R.bool.app_onboarding_enabled);
            boolean onboardingShown = appPreferences.getBooleanById(R.string.pref_app_onboarding_shown, false);
            if (kioskIsFirstStart && !onboardingShown) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container_fragment, HtmlOnboardingFragment.newInstance(false));
                transaction.commit();
            } else {
                checkForEntitlement();
            }
        }
    }

    private void checkForEntitlement() {
        boolean kioskNeedsLogin = this.kioskSyncHelper.isEntitlementAppStartLoginEnabled();
        boolean kioskNeedsSubscription = this.kioskSyncHelper.isEntitlementAppStartForcedLoginEnabled();
        boolean subscriptionValid = entitlementManager.isLoggedIn();
        // Login is forced only when both app-start flags are on and the user is not logged in; for
        // example login enabled but forced login off shows the kiosk.
        if ((kioskNeedsLogin && kioskNeedsSubscription && !subscriptionValid)) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container_fragment,
                    kioskFragmentFactory.createLoginFragment(LoginMode.APP_START_LOGIN));
            transaction.commit();
        } else {
            showKiosk();
        }
    }

    private void showKiosk() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment container = fragmentManager.findFragmentById(R.id.container_fragment);
        // Home is opened through the action URL only into an empty container, so an existing
        // screen is kept; the pending chooser flag is consumed either way.
        if (null == container) {
            Companion.getLogger().info(() -> "showKiosk -> HOME");
            actionUrlManager.handleActionUrl("purple://app/home/open");
        }
        if (pendingCategorySelectionDialog) {
            pendingCategorySelectionDialog = false;
            openCategorySelectionDialog();
        }
    }

    private void removeCurrentFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment container = fragmentManager.findFragmentById(R.id.container_fragment);
        if (container != null) {
            // commitNow empties the container synchronously, so the following findFragmentById
            // checks in checkForEntitlement and showKiosk already see no fragment.
            fragmentManager.beginTransaction().remove(container).commitNow();
        }
    }

    private void replaceLocalIntent(Intent intent) {
        // Copied so removing extras or data never alters the intent passed in.
        this.activityIntent = new Intent(intent);
    }

    private void handleKioskIntent(Intent intent) {
        // The delayed call from onResume can land here after a pause; the intent is then dropped
        // with a log line and a warning.
        if (!isResumed()) {
            Companion.getLogger().info(NotResumedMessage.instance);
            WarningLog.INSTANCE.logWarning("Cannot execute handleKioskIntent when not resumed");
            return;
        }

        final KioskContext kioskContext = this.kioskContext;

        // The fragment target in extras and the data URI are independent steps, and both run when
        // both are present.
        if (intent.hasExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME")) {
            // extract fragment information from intent
            String fragmentClassName = intent.getStringExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME");
            Bundle fragmentArguments = intent.getBundleExtra("EXTRA_TARGET_FRAGMENT_ARGS");

            // remove target information from the intent
            intent.removeExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME");
            intent.removeExtra("EXTRA_TARGET_FRAGMENT_ARGS");

            // create target fragment
            final Fragment targetFragment = Fragment.instantiate(getActivity(), fragmentClassName, fragmentArguments);
            Fragment currentFragment = getCurrentFragment();

            // a current fragment of the same class is reused: update its arguments and refresh it
            if (currentFragment instanceof PurpleKioskBaseFragment && targetFragment instanceof PurpleKioskBaseFragment) {
                final PurpleKioskBaseFragment currentKioskFragment = (PurpleKioskBaseFragment) currentFragment;
                // A current fragment of exactly the same class keeps its instance: its bundle is
                // replaced in place, and onArgumentsChanged is called even when it had no bundle
                // and only a warning is logged.
                if (currentKioskFragment.getClass().equals(targetFragment.getClass())) {
                    Bundle arguments = currentFragment.getArguments();
                    if (arguments != null) {
                        arguments.clear();
                        arguments.putAll(fragmentArguments);
                    } else {
                        Package currentFragmentPackage = currentKioskFragment.getClass().getPackage();
                        String currentFragmentPackageName = currentFragmentPackage.getName();
                        String currentFragmentClassName = currentKioskFragment.getClass().getSimpleName();
                        String logMessage = String.format("Fragment %s.%s has no arguments", currentFragmentPackageName, currentFragmentClassName);
                        WarningLog.INSTANCE.logWarning(logMessage);
                    }
                    currentKioskFragment.onArgumentsChanged();
                } else {
                    openFragment(targetFragment);
                }
            } else {
                openFragment(targetFragment);
            }
        }

        Uri data = intent.getData();
        // The URI is only routed when the kiosk context is a PurpleKioskContext; an unhandled URL
        // is just logged.
        if ((data != null) && (kioskContext instanceof PurpleKioskContext)) {
            ActionUrlManager actionUrlManager = ((PurpleKioskContext) kioskContext).getActionUrlManager();
            if (actionUrlManager != null) {
                final String url = data.toString();
                if (!actionUrlManager.handleActionUrl(url)) {
                    Companion.getLogger().info(() -> "ActionUrl not handled: " + url);
                }
            }
            // Data is cleared whether or not a manager handled it, so the URI is never processed
            // twice.
            intent.setData(null);
        }
    }

    private void hideNoConnectionOverlay() {
        Companion.getLogger().debug(HideOverlayMessage.instance);
        // Dismissed only if still shown; a missing or already hidden snackbar needs nothing.
        if (offlineSnackbar != null) {
            if (offlineSnackbar.isShown()) {
                offlineSnackbar.dismiss();
            }
        }
    }

    private void showNoConnectionOverlay(View view) {
        Companion.getLogger().debug(ShowOverlayMessage.instance);

        final FragmentManager fragmentManager = getChildFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.container_fragment);
        final boolean isOnboarding = currentFragment instanceof HtmlOnboardingFragment;

        // The overlay appears only when the kiosk context counts exactly one activity and
        // onboarding is not on screen.
        if (kioskContext.getActivityCount() == 1 && !isOnboarding) {
            // -2: indefinite duration
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
                setOfflineSnackbar(this, Snackbar.make(view, R.string.dialog_offline_title, -2));
            } else {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);
                        setOfflineSnackbar(PurpleKioskFragment.this, Snackbar.make(view, R.string.dialog_offline_title, -2));
                    }
                });
            }
        }
    }

    private void setOfflineSnackbar(PurpleKioskFragment fragment, Snackbar snackbar) {
        Context ctx = snackbar.getContext();
        View view = snackbar.getView();
        // Background and text take the offline colors; snackbar_text is the snackbar's own message
        // view.
        view.setBackgroundColor(ContextCompat.getColor(ctx, R.color.kiosk_no_connection_overlay_background_color));
        ((TextView) ViewUtils.findView(view, R.id.snackbar_text)).setTextColor(ContextCompat.getColor(ctx, R.color.kiosk_no_connection_overlay_text_color));
        snackbar.show();
        // Stored on the given fragment so hideNoConnectionOverlay can later dismiss this instance.
        fragment.offlineSnackbar = snackbar;
    }

    private PurpleKioskFragmentViewModel getViewModel() {
        // The first call creates the fragment-scoped view model through the injected factory.
        return viewModel.getValue();
    }

    public static final Companion Companion = new Companion();

    /**
     * Provides the logger reached through Companion.getLogger() in this fragment.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }
    }
}
