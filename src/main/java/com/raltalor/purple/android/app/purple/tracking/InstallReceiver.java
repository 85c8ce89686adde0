/*
 * On each broadcast the receiver injects its tracking manager from the application component, then
 * passes the intent on unchanged. The cast requires the application context to implement
 * ComponentProvider.
 */
package com.raltalor.purple.android.app.purple.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltalor.purple.android.app.purple.ComponentProvider;
import com.raltalor.purple.android.app.tracking.TrackingManager;

/**
 * Receives the install referrer broadcast and hands it to the tracking services.
 */
public class InstallReceiver extends BroadcastReceiver {

    public TrackingManager trackingManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((ComponentProvider) context.getApplicationContext()).getAppComponent().injectInstallReceiver(this);
        trackingManager.handleInstallReferrer(intent);
    }
}
