package com.raltalor.purple.android.app.purple;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Hockey's crash callbacks for the application, with Hockey's default answers.
 */
final class LifecycleCallbacks extends CrashManagerListener {

    LifecycleCallbacks(PurpleApplication application) {
    }
}
