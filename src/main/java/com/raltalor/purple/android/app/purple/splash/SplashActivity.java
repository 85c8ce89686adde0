/*
 * Drives app startup. onStart checks platform compatibility, may show a test-build notice, and
 * then asks AppInitializationManager for its state, registering as a listener while initialization
 * runs. Success leads to an app-status check, which either starts the kiosk activity or shows a
 * blocking dialog. A ServiceException from initialization is treated as a missing permission named
 * by its error code; that permission is requested directly or after a rationale dialog. Closing a
 * dialog (through onDialogResult) or a permission result can restart initialization. onStop clears
 * the Rx subscriptions and removes the listener.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.error.ServiceException;
import com.raltalor.purple.android.app.purple.AppErrors;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusResult;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.util.ActivityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link SplashActivity} is responsible for running the app initialization, checking the app status and initialising the app accordingly.
 * <p>
 * {@link SplashActivity} is displayed at the startup of the app and while the system app-status check is performed.
 * Additionally, it takes care of requesting permissions that are essential for the app to run properly.
 * </p>
 */
public class SplashActivity extends PurpleBaseActivity implements AppInitializationManager.InitializationListener, DialogResultListener {

    private static final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    private static final String PENDING_PERMISSION_EXCEPTION = "PENDING_PERMISSION_EXCEPTION";

    private static final String SPLASH_DISPLAY_TIME = "SPLASH_DISPLAY_TIME";

    /**
     * Matched in onRequestPermissionsResult; onError passes the literal 1, which has the same
     * value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Package-private so SplashActivityMembersInjector.injectInitializationManager can assign it;
     * onStart and onStop both dereference it.
     */
    AppInitializationManager initializationManager;

    /**
     * Holds the last permission error seen by onError. It is saved and restored with the instance
     * state so that onRequestPermissionsResult can still call isRetryable after recreation.
     */
    private ServiceException pendingPermissionException;

    private final Handler handler = new Handler();

    /**
     * Wall-clock milliseconds at which the splash began; postWithMinimumDelay measures elapsed
     * time from it.
     */
    private long splashStartTime;

    /**
     * Holds the status-check and delayed-retry subscriptions. clear disposes them but leaves the
     * container usable for the next onStart.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void injectComponent(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this returns true, onCreate stops here, before the layout or saved state is
        // touched.
        if (handleInitialOrientation()) {
            return;
        }

        setContentView(AppResources.layout.activity_splash);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PENDING_PERMISSION_EXCEPTION)) {
                pendingPermissionException = (ServiceException) savedInstanceState.getSerializable(PENDING_PERMISSION_EXCEPTION);
            }
        }

        // A restored bundle supplies the earlier start time, so recreation does not restart the
        // one-second minimum; now is the fallback if the key is absent. If neither branch runs,
        // splashStartTime stays 0, and postWithMinimumDelay then waits 0 ms.
        if (shouldSkipLifecycle(savedInstanceState)) {
            splashStartTime = System.currentTimeMillis();
        } else if (savedInstanceState != null) {
            splashStartTime = savedInstanceState.getLong(SPLASH_DISPLAY_TIME, System.currentTimeMillis());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(SPLASH_DISPLAY_TIME, splashStartTime);
        // Null is written when no permission error occurred; onCreate's containsKey check still
        // passes and restores null.
        outState.putSerializable(PENDING_PERMISSION_EXCEPTION, pendingPermissionException);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The platform check gates all startup. On an incompatible platform, the dialog's OK
        // button finishes the activity.
        if (appConfig.isPlatformCompatible()) {
            proceed();
        } else {
            showUnsuitableAndroidDialog();
        }
    }

    @Override
    protected void onStop() {
        // Disposing first cancels pending status checks and retries. Removing the listener stops
        // manager callbacks while stopped; the next onStart registers again through
        // handleInitializationState when needed.
        compositeDisposable.clear();

        initializationManager.removeListener(this);

        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only one permission is requested at a time, so only grantResults[0] is checked.
                // An empty array, as for a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startInitialization();
                } else {
                    // After a denial, a retryable error restarts initialization; any other error
                    // finishes the activity.
                    if (pendingPermissionException.isRetryable()) {
                        startInitialization();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                // do not handle anything else here
        }
    }

    /**
     * Defines the behaviour after the splash dialogs were closed.
     */
    @Override
    public void onDialogResult(DialogFragment dialog, int which) {
        if (dialog instanceof TestAppDialog) {
            handleInitializationState();
        } else if (dialog instanceof PermissionRationaleDialog) {
            // The rationale's error code is the permission name, so confirming the rationale leads
            // straight to the system request.
            String[] permissions = new String[]{((PermissionRationaleDialog) dialog).getRationale().getErrorCode()};
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else if (dialog instanceof AppStatusDialog || dialog instanceof AccessDeniedDialog) {
            // retry app status on button pressed

            if (which == 1) {
                compositeDisposable.add(Completable.complete()
                        .delay(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::startInitialization));
            }
        }
    }

    @Override
    public void onInitialized() {
        checkAppStatus();
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof AppErrors.StatusException) {
            showStatusError(((AppErrors.StatusException) throwable).getStatusResult());
        } else if (throwable instanceof ServiceException) {
            ServiceException exception = (ServiceException) throwable;

            // Stored before the request so that onRequestPermissionsResult can decide on a retry.
            pendingPermissionException = exception;

            String permission = exception.getErrorCode();

            // Android returns true here when the permission was asked for before and denied; the
            // rationale is then shown first, and the request is sent from onDialogResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                PermissionRationaleDialog dialog = PermissionRationaleDialog.newInstance(exception);
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), PermissionRationaleDialog.TAG);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            }
        } else {
            // Any other error is shown as an unknown status error.
            showStatusError(AppStatusResult.unknownError(-1));
        }
    }

    /**
     * Shows the test app dialog for test builds that are not debug builds,
     * otherwise continues with the initialization.
     */
    private void proceed() {
        // A test-mode build that is not a debug build shows the notice first; its dismissal
        // reaches onDialogResult, which calls handleInitializationState.
        if (appConfig.isTestMode() && !getResources().getBoolean(AppResources.bool.debug_build)) {
            showTestAppDialog();
        } else {
            handleInitializationState();
        }
    }

    private void showUnsuitableAndroidDialog() {
        // The English locale makes the lower-casing independent of the device language; the dialog
        // capitalizes the first letter again.
        UnsuitableAndroidDialog unsuitableAndroidDialog = UnsuitableAndroidDialog.newInstance(appConfig.getPlatform().toLowerCase(Locale.ENGLISH));
        unsuitableAndroidDialog.setCancelable(false);
        unsuitableAndroidDialog.show(getSupportFragmentManager(), UnsuitableAndroidDialog.TAG);
    }

    // shows the test app dialog which is built for builds not in debug mode, only
    private void showTestAppDialog() {
        final FragmentManager manager = getSupportFragmentManager();
        // The tag lookup keeps a second notice from being added when onStart runs again while one
        // is still showing.
        if (manager.findFragmentByTag(TestAppDialog.TAG) == null) {
            TestAppDialog dialog = TestAppDialog.newInstance();
            dialog.setCancelable(false);
            dialog.show(manager, TestAppDialog.TAG);
        }
    }

    // checks the initializationManager if the app is initialized, pending, initializing or has an error
    private void handleInitializationState() {
        // PENDING and INITIALIZING wait for the manager's callback. DONE and ERROR are dispatched
        // at once to the same callbacks the manager would use.
        AppInitializationManager.InitializationState state = initializationManager.getInitializationState();
        switch (state.getStatus()) {
            case PENDING:
            case INITIALIZING:
                initializationManager.addListener(this);
                break;
            case DONE:
                onInitialized();
                break;
            case ERROR:
                onError(state.getError());
                break;
            default:
        }
    }

    /**
     * Checks the current app status.
     * If the status is ok, the kiosk is started.
     */
    private void checkAppStatus() {
        // OK starts the kiosk. FORBIDDEN and UPDATE_REQUIRED each show their dialog only if none
        // with that tag exists. UNKNOWN, OFFLINE and LOCALE_CHANGED go to the status error dialog.
        // Any other code is ignored.
        compositeDisposable.add(appStatusChecker.statusObservable().subscribe(
                appStatusResult -> {
                    switch (appStatusResult.getResponseCode()) {
                        case OK:
                            startKiosk();
                            break;
                        case FORBIDDEN:
                            if (getSupportFragmentManager().findFragmentByTag(AccessDeniedDialog.TAG) == null) {
                                AccessDeniedDialog accessDeniedDialog = AccessDeniedDialog.newInstance();
                                accessDeniedDialog.setCancelable(false);
                                accessDeniedDialog.show(getSupportFragmentManager(), AccessDeniedDialog.TAG);
                            }
                            break;
                        case UPDATE_REQUIRED:
                            if (getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.TAG) == null) {
                                ForceUpdateDialog forcedUpdateDialog = ForceUpdateDialog.newInstance(appStatusResult.getMessage());
                                forcedUpdateDialog.setCancelable(false);
                                forcedUpdateDialog.show(getSupportFragmentManager(), ForceUpdateDialog.TAG);
                            }
                            break;
                        case UNKNOWN:
                        case OFFLINE:
                        case LOCALE_CHANGED:
                            showStatusError(appStatusResult);
                            break;
                        default:
                    }
                }
        ));
    }

    private void showStatusError(AppStatusResult statusResult) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only one status dialog is shown at a time; a later error that arrives while one is
        // visible is dropped.
        if (fragmentManager.findFragmentByTag(AppStatusDialog.TAG) == null) {
            AppStatusDialog appStatusDialog = AppStatusDialog.newInstance(statusResult);
            appStatusDialog.setCancelable(false);
            appStatusDialog.show(fragmentManager, AppStatusDialog.TAG);
        }
    }

    private void startInitialization() {
        // The listener is registered first, so the activity is listening when the manager reports
        // its result.
        initializationManager.addListener(this);
        initializationManager.startInitialization();
    }

    /**
     * Make sure that the splash is shown for at least 1 second, before starting the app.
     * Then starts the {@link PurpleKioskActivity}, passing on the data and extras of the launching intent.
     */
    private void startKiosk() {
        logger.debug("startKiosk");
        postWithMinimumDelay(() -> {
            // The posted task may run after finish has been called; in that case it does nothing.
            if (!isFinishing()) {
                final Intent intent = PurpleKioskActivity.createIntent(this);

                final Intent parentIntent = getIntent();
                if (parentIntent != null) {
                    // The launching intent's data and extras are passed on to the kiosk activity.
                    intent.setData(parentIntent.getData());
                    intent.putExtras(parentIntent);
                }

                ActivityUtils.startActivity(SplashActivity.this, intent);
                finish();
            }
        });
    }

    private void postWithMinimumDelay(Runnable task) {
        long elapsedTime = System.currentTimeMillis() - splashStartTime;
        // Example: with 350 ms elapsed the wait is 650 ms; with 1200 ms elapsed the wait is 0.
        long timeToWait = elapsedTime < 1000 ? 1000 - elapsedTime : 0;
        handler.postDelayed(task, timeToWait);
    }

}
