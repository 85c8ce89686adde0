/*
 * Base class for one analytics service. It keeps the application, the tracking manager and the
 * push manager for subclasses; the settings, config provider and action URL manager passed to the
 * constructor are not stored here. Subclasses implement the initialisation, event, attribute and
 * preference hooks. Deep links and install referrers do nothing unless overridden.
 */
package com.raltalor.purple.android.app.tracking;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import de.psdev.licensesdialog.model.Notice;

import java.util.Collection;
import java.util.Map;

/**
 * One analytics service. The {@link TrackingManager} calls it only for events its config names
 * and only while tracking is enabled.
 */
public abstract class BaseTrackingService {

    protected final Application mApplication;

    protected final TrackingManager mTrackingManager;

    protected final PushManager mPushManager;

    protected BaseTrackingService(Application application, SettingsStore settingsManager, AppConfigProvider configurationManager,
                                  ActionUrlManager actionUrlManager, TrackingManager trackingManager, PushManager pushManager) {
        this.mApplication = application;
        this.mTrackingManager = trackingManager;
        this.mPushManager = pushManager;
    }

    /**
     * Replaces each {@code {KEY}} in the template by the value of KEY; a null template gives null.
     */
    public static String replacePlaceholders(String template, Map<String, String> parameters) {
        if (template == null) {
            return null;
        }
        String result = template;
        // Each entry is replaced literally, in map order, and a null value becomes empty. For
        // example, "Read {CONTENT_NAME}" with CONTENT_NAME = "Issue 4" gives "Read Issue 4". A
        // placeholder with no matching key stays as written.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }

    protected boolean isTrackingEnabled() {
        // Asks the manager every time, so subclasses see the current preference without caching
        // it.
        return mTrackingManager.isTrackingEnabled();
    }

    /**
     * Called by PurpleTrackingManager.addTrackingService before the service is added to its list.
     */
    public abstract void init();

    public abstract String getName();

    public abstract String getVersionInfo();

    public abstract Collection<Notice> getOpenSourceNotices();

    /**
     * The key of this service's section in the tracking config.
     */
    public abstract String getConfigKey();

    /**
     * Unlike events, this call reaches the service while tracking is off, carrying the new value.
     */
    public abstract void onTrackingPreferenceChanged(boolean trackingEnabled);

    public abstract void trackAction(TrackActionEvent event, EventConfig config);

    public abstract void trackView(TrackViewEvent event, EventConfig config);

    public abstract void trackPurchase(TrackPurchaseEvent event, EventConfig config);

    public abstract void setAttribute(String key, String name, String value);

    public abstract void setAttribute(String key, String name, boolean value);

    public void handleDeepLink(Uri uri) {
    }

    public void handleInstallReferrer(Intent intent) {
    }
}
