/*
 * Dagger component contract for the application scope: a builder that binds the Application,
 * member-injection methods for the application, install receiver and FCM services, and getters
 * that expose app-wide objects and the builder for the activity-level component.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.push.FcmInstanceIdListener;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiver;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.presenter.Presenter2;
import com.raltalor.purple.android.kiosk.KioskContext;

public interface ApplicationComponent {
    /**
     * bindApplication returns the builder so it can be chained before build.
     */
    interface Builder {
        ApplicationComponent build();

        Builder bindApplication(Application application);
    }

    PurpleApplication inject(PurpleApplication purpleApplication);

    /**
     * The void inject methods fill the fields of an already created receiver or service.
     */
    void injectInstallReceiver(InstallReceiver installReceiver);

    void injectFcmInstanceIdListener(FcmInstanceIdListener fcmInstanceIdListener);

    void injectFcmIntentService(FcmIntentService fcmIntentService);

    AppConfig getAppConfigurationManager();

    TrackingManager getTrackingManager();

    Presenter2 getPresenterManager();

    KioskContext getKioskContext();

    /**
     * Builder for PurpleActivityComponent, the component type AppBaseFragment obtains through
     * ActivityComponentHolder.
     */
    PurpleActivityComponent.Builder getActivityComponentBuilder();
}
