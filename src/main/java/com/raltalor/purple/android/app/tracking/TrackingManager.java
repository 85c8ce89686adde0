package com.raltalor.purple.android.app.tracking;

import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

/**
 * Hands events, flags, deep links and install referrers to the tracking services, unless the user
 * has turned tracking off.
 */
public interface TrackingManager {

    void track(TrackActionEvent event);

    void track(TrackViewEvent event);

    void track(TrackPurchaseEvent event);

    void trackLink(Uri uri);

    void setFlag(String key, boolean value);

    void handleInstallReferrer(Intent intent);

    boolean isTrackingEnabled();
}
