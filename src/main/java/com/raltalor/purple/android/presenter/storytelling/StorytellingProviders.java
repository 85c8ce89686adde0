/*
 * Static provider methods that the factories call. Each call returns a new
 * AndroidConnectivityService wrapping the given Application and ConnectivityManager, or a new
 * EventBus named StorytellingPresenterEventBus.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;

public class StorytellingProviders {
    public static ConnectivityService provideConnectivity(Application application, ConnectivityManager connectivityManager) {
        return new AndroidConnectivityService(application, connectivityManager);
    }

    public static de.psdev.asyncotto.EventBus provideEventBus() {
        return new de.psdev.asyncotto.EventBus("StorytellingPresenterEventBus");
    }
}
