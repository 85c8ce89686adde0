/*
 * Sets up the app process in a fixed order: crash reporting, a global RxJava error handler, and
 * the application-wide dependency component. After the content manager has initialized, an ordered
 * set of startup initializer groups runs on an IO thread. The class is also the ComponentProvider
 * from which activities build their own components. As the ContentOpener, it only opens content
 * after an access check passes. Injected fields can be used only after onCreate has run
 * appComponent.inject.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.initialization.InitializationGroup;
import com.raltalor.purple.android.app.purple.kiosk.ContentOpener;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.push.NotificationPushListener;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.Presenter2;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import javax.inject.Provider;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.metrics.MetricsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurpleApplication extends Application implements ComponentProvider, ContentOpener {

    private static final Logger logger = LoggerFactory.getLogger(PurpleApplication.class);

    /**
     * Created together with the application and passed to HockeyApp's CrashManager as its listener
     * when Hockey reporting is enabled.
     */
    private final LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(this);

    ActionUrlRouter dataManager;

    KioskContext kioskManager;

    NotificationPushListener pushHandler;

    AppInitializationManager initializationManager;

    Bootstrapper bootstrapper;

    Provider<AppHelper> appProvider;

    Provider<AppStatusManager> statusManagerProvider;

    Provider<ResourceManager> appStatusProvider;

    Provider<Presenter2> presenterProvider;

    Provider<AppConfig> configProvider;

    Provider<PushManager> pushManagerProvider;

    Provider<AppSingleton> contentAccessProvider;

    /**
     * Built in onCreate; getAppComponent returns null before that.
     */
    private ApplicationComponent appComponent;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed in attachBaseContext, before onCreate, so that everything
        // that follows can load classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Crash reporting and the Rx error handler are set up first. That way, failures in the
        // rest of startup get reported, and undeliverable Rx errors already reach the custom
        // handler.
        initCrashReporting();
        installRxErrorHandler();
        DeviceUtils.logDeviceInfo(this);

        logger.warn("Creating purple app with version: {} ({})", getString(AppResources.string.purplekit_version), getString(AppResources.string.purplekit_scm_version));

        // The component is built and this application injected before super.onCreate and before
        // the initialization chain below, because that chain reads the injected providers and
        // managers.
        appComponent = DaggerApplicationComponent.builder().bindApplication(this).build();
        appComponent.inject(this);

        super.onCreate();

        // The initializer groups are added and started only after the content manager's initialize
        // completes. The whole chain is subscribed on the IO scheduler, so onCreate returns
        // without waiting for it.
        AndroidContentManager.getInstance(this).initialize().andThen(io.reactivex.Completable.fromAction(() -> {
            InitializationGroup initLocal = new InitializationGroup("local");
            initLocal.add(new CalligraphyInitializer());
            initLocal.add(new AppInitializer(this));
            initLocal.add(new AppHelperInitializer(appProvider));
            // Groups are added in the order local, remote, modules. Local covers Calligraphy, the
            // app and the app helper; remote covers status, config and resource updates; modules
            // covers push, kiosk and presenter.
            initializationManager.addGroup(initLocal);

            InitializationGroup initRemote = new InitializationGroup("remote");
            initRemote.add(new StatusInitializer(statusManagerProvider));
            initRemote.add(new ConfigInitializer(statusManagerProvider, configProvider));
            initRemote.add(new ResourceUpdateInitializer(appStatusProvider));
            initializationManager.addGroup(initRemote);

            InitializationGroup initModules = new InitializationGroup("modules");
            initModules.add(new PushInitializer(pushManagerProvider, pushHandler));
            initModules.add(new KioskInitializer(kioskManager));
            initModules.add(new PresenterInitializer(this, presenterProvider));
            initializationManager.addGroup(initModules);

            initializationManager.startInitialization();
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(() -> {
            logger.debug("App initialization finished");
        }, t -> {
            logger.warn("Could not initialize application: {}", t.getMessage(), t);
            // A failure is logged and then rethrown wrapped in a RuntimeException.
            throw new RuntimeException("Could not initialize application", t);
        });

    }

    @Override
    public void onLowMemory() {
        logger.info("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        logger.info("onTrimMemory[level={}]", level);
        super.onTrimMemory(level);
    }

    @Override
    public KioskContext getKioskContext() {
        return kioskManager;
    }

    @Override
    public void openContent(Activity activity, final String contentId, final Integer pageId, final String anchorName, final Bundle extras, final TransitionType transitionType) {
        // Access is checked asynchronously. If access is granted, the presenter activity is
        // started for the given content, page, anchor and extras with the requested transition.
        // Otherwise the AppSingleton is asked to request access. An error in the check is only
        // logged.
        final AppSingleton appSingleton = contentAccessProvider.get();
        appSingleton.checkAccess(contentId).subscribe(hasAccess -> {
            if (hasAccess) {
                final Intent contentIntent = PurplePresenterActivity.createIntent(this, contentId, pageId, anchorName, extras, transitionType);
                ActivityUtils.startActivity(activity, contentIntent, transitionType);
            } else {
                appSingleton.requestAccess(contentId);
            }
        }, e -> {
            logger.warn("Error while checking for access to open content with id {}:", contentId, e);
        });
    }

    @Override
    public ApplicationComponent getAppComponent() {
        return appComponent;
    }

    private void initCrashReporting() {
        try {
            final SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            final String settingsKey = getString(AppResources.string.pref_tracking_enabled);
            // tracking is enabled by default
            final boolean trackingEnabled = Boolean.valueOf(prefs.getString(settingsKey, Boolean.toString(true)));
            if (trackingEnabled) {
                logger.debug("enableCrashReporting -> crash reporting enabled");
                enableCrashlytics(this);
                enableHockey(this);
            } else {
                logger.debug("enableCrashReporting -> crash reporting disabled");
            }
        } catch (Exception e) {
            logger.warn("Error initializing crash reporters", e);
        }
    }

    private void enableCrashlytics(final PurpleApplication application) {
        try {
            Resources res = application.getResources();
            // Crashlytics starts only when the resource flag is on and both the Google app id and
            // the Crashlytics build id are non-empty. If the flag is on but either id is empty,
            // only a warning is logged.
            if (res.getBoolean(AppResources.bool.reporting_crashlytics_enabled)) {
                // Check if the required google identifiers are present
                final boolean googleAppId = !TextUtils.isEmpty(res.getString(AppResources.string.google_app_id));
                final boolean crashlyticsBuildId = !TextUtils.isEmpty(res.getString(AppResources.string.com_crashlytics_android_build_id));
                // Only enable crashlytics reporting if both values are set
                if (googleAppId && crashlyticsBuildId) {
                    logger.debug("Firebase Crashlytics enabled");
                    Fabric.with(this, new Crashlytics());
                } else {
                    logger.warn("Crashlytics is enabled but no valid Google App Id is configured");
                }
            }
        } catch (Exception e) {
            logger.warn("Error initializing crashlytics", e);
        }
    }

    private void enableHockey(final PurpleApplication application) {
        try {
            Resources res = application.getResources();
            // Hockey needs both the resource flag and a non-empty API key. The same key registers
            // crash reporting, with lifecycleCallbacks as the listener, and metrics.
            if (res.getBoolean(AppResources.bool.reporting_hockey_enabled)) {
                String appIdentifier = res.getString(AppResources.string.reporting_hockey_api_key);
                if (!TextUtils.isEmpty(appIdentifier)) {
                    logger.debug("Hockey crash reporting enabled");
                    CrashManager.register(application, appIdentifier, lifecycleCallbacks);
                    MetricsManager.register(application, appIdentifier);
                } else {
                    logger.warn("Hockey is enabled but no valid app identifier is configured");
                }
            }
        } catch (Exception e) {
            logger.warn("Error initializing hockey", e);
        }
    }

    /**
     * Installs a global Rx error handler that logs undeliverable errors, ignores {@link IOException} and
     * {@link InterruptedException}, passes NullPointerException, IllegalArgumentException and
     * IllegalStateException to the current thread's {@link Thread.UncaughtExceptionHandler} and ignores
     * all other errors.
     */
    private void installRxErrorHandler() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(throwable -> {
            // unwrap the original error
            if (throwable instanceof io.reactivex.exceptions.UndeliverableException) {
                // UndeliverableException only wraps the real error, so the type checks below test
                // its cause.
                throwable = throwable.getCause();
            }
            logger.warn("Undeliverable exception received, not sure what to do", throwable);
            if (throwable instanceof IOException) {
                return;
            }
            if (throwable instanceof InterruptedException) {
                return;
            }
            if (throwable instanceof NullPointerException || throwable instanceof IllegalArgumentException) {
                // getUncaughtExceptionHandler returns the thread's own handler or, if none is set,
                // its thread group. The error is therefore treated like an uncaught crash on the
                // current thread.
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                return;
            }
            if (throwable instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                return;
            }
        });
    }

}
