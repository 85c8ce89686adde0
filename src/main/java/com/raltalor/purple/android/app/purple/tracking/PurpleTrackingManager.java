/*
 * Fans tracking calls out to a list of BaseTrackingService instances. The constructor chooses
 * services from resources and subscribes to settings changes, so a change of the tracking
 * preference reaches every service. Each track or setFlag call first asks getActiveServices, which
 * yields no services while tracking is off. It then looks the event name up in that service's
 * section of the config, and only a match builds an EventConfig and reaches the service. Links and
 * install referrers go to every active service without a lookup.
 */
package com.raltalor.purple.android.app.purple.tracking;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.BaseTrackingService;
import com.raltalor.purple.android.app.tracking.EventConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.googleanalytics.GoogleAnalyticsTrackingService;
import com.raltalor.purple.android.app.tracking.pinpoint.PinpointTrackingService;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's tracking services: Google Analytics when a tracking id is configured, Pinpoint when
 * the app has an awsconfiguration. An event reaches a service only when the service's section of
 * tracking.json (from the app resources) names it, and nothing is passed on while the user has
 * turned tracking off.
 */
public class PurpleTrackingManager implements TrackingManager, SettingsStore.ChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(PurpleTrackingManager.class);

    private static final String CONFIG_FILE = "tracking.json";

    /**
     * The type token keeps the nested generic type, so Gson builds nested maps. The innermost
     * values stay Object, so a number arrives as a Double.
     */
    private static final Type CONFIG_TYPE = new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {
    }.getType();

    private final Application application;

    private final FontLoader resources;

    private final SettingsStore settings;

    private final List<BaseTrackingService> services = new ArrayList<>();

    private Map<String, Map<String, Map<String, Object>>> config = Collections.emptyMap();

    /**
     * The file and timestamp of the last load; loadConfig compares against them to decide whether
     * to read again.
     */
    private File configFile;

    private long configModified;

    public PurpleTrackingManager(Application application, FontLoader resources, SettingsStore settings, AppConfigProvider config,
                                 ActionUrlManager actionUrlManager, PushManager pushManager, ActionSettings actionSettings) {
        this.application = application;
        this.resources = resources;
        this.settings = settings;
        // Registered before any service is added. onChanged walks the current list, so services
        // added later still receive later preference changes.
        settings.addChangeListener(this);
        if (!TextUtils.isEmpty(application.getString(AppResources.string.tracking_google_analytics_id))) {
            addTrackingService(new GoogleAnalyticsTrackingService(application, settings, config, actionUrlManager, this, pushManager));
        }
        // getIdentifier returns 0 when the package has no raw resource with that name.
        if (application.getResources().getIdentifier("awsconfiguration", "raw", application.getPackageName()) != 0) {
            addTrackingService(new PinpointTrackingService(application, settings, config, actionUrlManager, this, pushManager));
        }
    }

    public void addTrackingService(BaseTrackingService service) {
        // init runs before the service joins the list, so no event reaches a service that has not
        // been initialised.
        service.init();
        services.add(service);
    }

    /**
     * Stored as text, as PurpleApplication reads it for the crash reporters; on by default.
     */
    @Override
    public boolean isTrackingEnabled() {
        return Boolean.valueOf(settings.getStringById(AppResources.string.pref_tracking_enabled, Boolean.toString(true)));
    }

    @Override
    public void onChanged(String key) {
        // The key is compared with the resolved resource string. Calling equals on that string
        // makes a null key simply a mismatch.
        if (application.getString(AppResources.string.pref_tracking_enabled).equals(key)) {
            final boolean trackingEnabled = isTrackingEnabled();
            for (BaseTrackingService service : services) {
                service.onTrackingPreferenceChanged(trackingEnabled);
            }
        }
    }

    @Override
    public void track(TrackActionEvent event) {
        // Example: with the sample config, a MenuOpenedEvent (APP_MENU_OPENED) reaches a service
        // whose config key is google_analytics as trackAction with its category and action. It
        // skips any service whose section lacks that name.
        for (BaseTrackingService service : getActiveServices()) {
            EventConfig eventConfig = getEventConfig(service, event.getName());
            if (eventConfig != null) {
                service.trackAction(event, eventConfig);
            }
        }
    }

    @Override
    public void track(TrackViewEvent event) {
        for (BaseTrackingService service : getActiveServices()) {
            EventConfig eventConfig = getEventConfig(service, event.getName());
            if (eventConfig != null) {
                service.trackView(event, eventConfig);
            }
        }
    }

    @Override
    public void track(TrackPurchaseEvent event) {
        for (BaseTrackingService service : getActiveServices()) {
            EventConfig eventConfig = getEventConfig(service, event.getName());
            if (eventConfig != null) {
                service.trackPurchase(event, eventConfig);
            }
        }
    }

    /**
     * A flag is set as an attribute named by the config's "name", or else by its key.
     */
    @Override
    public void setFlag(String key, boolean value) {
        for (BaseTrackingService service : getActiveServices()) {
            // The flag key must be listed like an event. With {"pinpoint": {"FLAG_A": {"name":
            // "flagA"}}}, setFlag("FLAG_A", true) calls setAttribute("FLAG_A", "flagA", true) on
            // the service whose config key is pinpoint. A numeric name becomes Gson's text for it,
            // such as "1.0".
            EventConfig eventConfig = getEventConfig(service, key);
            if (eventConfig != null) {
                Object name = eventConfig.getParameters().get("name");
                service.setAttribute(key, name != null ? name.toString() : key, value);
            }
        }
    }

    @Override
    public void trackLink(Uri uri) {
        for (BaseTrackingService service : getActiveServices()) {
            service.handleDeepLink(uri);
        }
    }

    @Override
    public void handleInstallReferrer(Intent intent) {
        for (BaseTrackingService service : getActiveServices()) {
            service.handleInstallReferrer(intent);
        }
    }

    private List<BaseTrackingService> getActiveServices() {
        // Reads the preference on every call, so an opt-out applies to the very next event.
        return isTrackingEnabled() ? services : Collections.<BaseTrackingService>emptyList();
    }

    private EventConfig getEventConfig(BaseTrackingService service, String name) {
        // Each lookup goes through loadConfig, which costs one lastModified check while the file
        // is unchanged. A missing section or a missing event gives null, and the event is skipped.
        Map<String, Map<String, Object>> serviceConfig = loadConfig().get(service.getConfigKey());
        Map<String, Object> parameters = serviceConfig != null ? serviceConfig.get(name) : null;
        return parameters != null ? new EventConfig(name, parameters) : null;
    }

    /**
     * tracking.json maps each service's config key to its events: {"google_analytics":
     * {"APP_MENU_OPENED": {"category": "App", "action": "Menu opened"}}}. It is read again when a
     * resource update replaces it.
     */
    private Map<String, Map<String, Map<String, Object>>> loadConfig() {
        File file = resources.getFontFile(CONFIG_FILE);
        long modified = file != null ? file.lastModified() : 0L;
        // Objects.equals treats two nulls as equal, so a file that stays missing keeps timestamp 0
        // and nothing is reread. A new file, a vanished file or a new timestamp triggers a reload.
        if (!Objects.equals(file, configFile) || modified != configModified) {
            // Cleared first, so a failed or empty read leaves no events rather than the previous
            // config.
            config = Collections.emptyMap();
            if (file != null) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    Map<String, Map<String, Map<String, Object>>> parsed = new Gson().fromJson(reader, CONFIG_TYPE);
                    // Gson returns null for an empty document.
                    if (parsed != null) {
                        config = parsed;
                    }
                } catch (IOException | JsonParseException e) {
                    logger.warn("Could not read {}: {}", CONFIG_FILE, e.getMessage());
                }
            }
            // Recorded even after a read error, so a broken file is not reread until it changes.
            configFile = file;
            configModified = modified;
        }
        return config;
    }
}
