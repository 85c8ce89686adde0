/*
 * Makes the intent that starts the kiosk activity from the application context.
 */
package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Application;
import android.content.Intent;

import com.raltalor.purple.android.app.IntentFactory;
import com.raltalor.purple.android.app.purple.config.AppConfig;

/** Builds the intent that opens the app's kiosk from outside an activity. */
public class PurpleIntentFactory implements IntentFactory {

    private final Application application;

    public PurpleIntentFactory(Application application, AppConfig config) {
        this.application = application;
    }

    @Override
    public Intent createIntent() {
        // Starting an activity from a non-activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK.
        return PurpleKioskActivity.createIntent(application).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
