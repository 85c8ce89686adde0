/*
 * Holds the app's build-time configuration, read once from Android resources in the constructor,
 * plus a remote configuration passed in later. Most getters return the resource values unchanged.
 * applyRemoteConfig stores the remote config, copies its settings into the settings manager and
 * then calls the registered listeners, so a listener already sees the updated settings. The class
 * also acts as a metadata provider and builds a fresh map of app and device facts on each request.
 * isReady stays false until a non-null remote config has been applied.
 */
package com.raltalor.purple.android.app.purple.config;

import android.app.Application;
import android.content.Context;

import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.config.ReleaseMode;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.metadata.MetadataManager.MetadataProvider;
import com.raltalor.purple.android.app.purple.AppResources.array;
import com.raltalor.purple.android.app.purple.AppResources.bool;
import com.raltalor.purple.android.app.purple.AppResources.string;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.util.DeviceType;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.kiosk.purple.AppType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConfig implements AppConfigProvider, MetadataProvider {

    private static final Logger logger = LoggerFactory.getLogger(AppConfig.class);

    private final Context context;
    private final PurpleSettingsManager settings;

    /**
     * Null until applyRemoteConfig is called; isReady, getConfig and syncSettings all read it.
     */
    private com.raltalor.purple.android.app.config.AppConfig remoteConfig;

    private final String appId;
    private final String appName;
    private final AppType appType;
    private final String appVersion;
    private final ReleaseMode releaseMode;
    private final String baseUrl;
    private final String baseBackendUrl;
    private final String platform;
    private final ScreenOrientation orientation;
    private final String[] templatePresenters;
    private final String templatePresenterDefault;
    private final String templateKiosk;
    private final boolean onboardingEnabled;
    private final String onboardingUrl;
    private final boolean pushEnabled;
    private final String googleAppId;
    private final String gcmSenderId;
    private final boolean reportingHockeyEnabled;
    private final String reportingHockeyApiKey;
    private boolean composerConnectEnabled;
    private boolean purplemanagerConnectEnabled;
    private final String purplemanagerConnectSignUpUrl;
    private boolean feedbackEmailEnabled;
    private final boolean appShareEnabled;
    private final boolean presenterContentShareEnabled;
    private boolean presenterBookmarksEnabled;
    private final boolean appMenuStaticAppInfoEnabled;
    private final boolean kioskExternalStorageEnabled;
    private final boolean kioskSearchEnabled;

    /**
     * Listeners called by notifyListeners after each applyRemoteConfig; being a HashSet, a
     * listener added twice is called once.
     */
    private final Set<ConfigListener> listeners;

    public AppConfig(final Application application, final PurpleSettingsManager settings,
            final MetadataManager metadataManager) {
        // The context must be stored before the resource reads below, because every getResource
        // helper reads through this.context.
        this.context = application;
        this.settings = settings;

        this.appId = getResourceString(string.app_id);
        this.appName = getResourceString(string.app_name);
        this.appType = AppType.fromString(application.getString(string.app_type));
        this.appVersion = getResourceString(string.app_version);
        // The mode string becomes a ReleaseMode constant, e.g. "test" becomes TEST; isTestMode and
        // the preview_app metadata entry both compare against TEST.
        this.releaseMode = getResourceEnum(ReleaseMode.class, string.mode);
        this.baseUrl = getResourceString(string.base_url);
        this.baseBackendUrl = getResourceString(string.base_backend_url);
        this.platform = getResourceString(string.platform);
        // Tablets and phones read separate orientation resources; DeviceUtils.isTablet picks which
        // one feeds getOrientation.
        int orientationRes = DeviceUtils.isTablet(application)
                             ? string.app_orientation_tablet
                             : string.app_orientation_phone;
        this.orientation = getResourceEnum(ScreenOrientation.class, orientationRes);
        this.templatePresenters = getResourceStringArray(array.app_template_presenters);
        this.templatePresenterDefault = getResourceString(string.app_template_presenter_default);
        this.templateKiosk = getResourceString(string.app_template_kiosk);
        this.onboardingEnabled = getResourceBoolean(bool.app_onboarding_enabled);
        this.onboardingUrl = getResourceString(string.app_onboarding_url);
        this.pushEnabled = getResourceBoolean(bool.app_push_enabled);
        this.googleAppId = getResourceString(string.google_app_id);
        this.gcmSenderId = getResourceString(string.gcm_sender_id);
        this.reportingHockeyEnabled = getResourceBoolean(bool.reporting_hockey_enabled);
        this.reportingHockeyApiKey = getResourceString(string.reporting_hockey_api_key);
        this.composerConnectEnabled = getResourceBoolean(bool.composer_connect_enabled);
        this.purplemanagerConnectEnabled = getResourceBoolean(bool.purplemanager_connect_enabled);
        this.purplemanagerConnectSignUpUrl = getResourceString(string.purplemanager_connect_sign_up_url);
        this.feedbackEmailEnabled = getResourceBoolean(bool.feedback_email_enabled);
        this.appShareEnabled = getResourceBoolean(bool.app_share_enabled);
        this.presenterContentShareEnabled = getResourceBoolean(bool.presenter_content_share_enabled);
        this.presenterBookmarksEnabled = getResourceBoolean(bool.presenter_bookmarks_enabled);
        this.appMenuStaticAppInfoEnabled = getResourceBoolean(bool.app_menu_static_app_info_enabled);
        this.kioskExternalStorageEnabled = getResourceBoolean(bool.kiosk_external_storage_enabled);
        this.kioskSearchEnabled = getResourceBoolean(bool.kiosk_search_enabled);

        this.listeners = new HashSet<>();

        // Registration comes last, so any metadata request reaches an object whose fields are all
        // set; with no manager the object still works but supplies no metadata.
        if (metadataManager != null) {
            metadataManager.addProvider(this);
        }
    }

    /**
     * Builds the whole map and picks one entry, so a name outside the eight keys yields null.
     */
    @Override public String getMetadataValue(final String name) {
        return getAllMetadataKeyValues().get(name);
    }

    @Override
    public Map<String, String> getAllMetadataKeyValues() {
        // A new map on each call, so device model, OS release and default locale reflect the
        // moment of the request, and callers may change the map freely.
        final Map<String, String> result = new HashMap<>();
        result.put("app_id", getAppId());
        result.put("app_version", getAppVersion());
        // Written as "true" or "false"; it is "true" only for a TEST release.
        result.put("preview_app", String.valueOf(releaseMode == ReleaseMode.TEST));
        result.put("device_model", android.os.Build.MODEL);
        result.put("device_os", android.os.Build.VERSION.RELEASE);
        result.put("platform", getPlatform());
        result.put("locale", Locale.getDefault().toString());
        // Same value as getBaseUrl.
        result.put("manager_base_url", getManagerBaseUrl());
        return result;
    }

    /**
     * Order matters: settings are overwritten from the remote config before listeners run, so a
     * listener reading settings sees the remote values. Passing null clears the config, makes
     * isReady false and leaves settings as they were.
     */
    public void applyRemoteConfig(final com.raltalor.purple.android.app.config.AppConfig remoteConfig) {
        this.remoteConfig = remoteConfig;

        syncSettings();

        notifyListeners();

        checkSettings();
    }

    @Override
    public com.raltalor.purple.android.app.config.AppConfig getConfig() {
        return this.remoteConfig;
    }

    public boolean isTestMode() {
        return this.releaseMode == ReleaseMode.TEST;
    }

    /**
     * Rejects only two pairings, comparing the platform string without regard to case: a Kindle
     * device with "android", and a non-Kindle device with "kindle". For example a Kindle with
     * "KINDLE" gives true, a phone with "android" gives true, and any other platform string gives
     * true on every device.
     */
    public boolean isPlatformCompatible() {
        final String platform = this.platform;
        final boolean isKindleDevice = DeviceType.isKindle();
        final boolean isAndroid = "android".equalsIgnoreCase(platform);
        final boolean isKindle = "kindle".equalsIgnoreCase(platform);
        return (!isKindleDevice || !isAndroid) && (isKindleDevice || !isKindle);
    }

    public String getAppId() {
        return this.appId;
    }

    public AppType getAppType() {
        return this.appType;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public ReleaseMode getReleaseMode() {
        return this.releaseMode;
    }

    public String getManagerBaseUrl() {
        return this.baseUrl;
    }

    public String getPlatform() {
        return this.platform;
    }

    public ScreenOrientation getOrientation() {
        return this.orientation;
    }

    @SuppressWarnings ("AssignmentOrReturnOfFieldWithMutableType")
    public String[] getTemplatePresenters() {
        // Returns a copy, so callers cannot change the array this object keeps.
        return this.templatePresenters.clone();
    }

    public String getTemplatePresenterDefault() {
        return this.templatePresenterDefault;
    }

    public String getTemplateKiosk() {
        return this.templateKiosk;
    }

    public boolean isOnboardingEnabled() {
        return this.onboardingEnabled;
    }

    public String getOnboardingUrl() {
        return this.onboardingUrl;
    }

    @Override
    public boolean isReady() {
        return this.remoteConfig != null;
    }

    @Override
    public String getBaseUrl() {
        return this.baseUrl;
    }

    public boolean isPushEnabled() {
        return this.pushEnabled;
    }

    public String getGoogleAppId() {
        return this.googleAppId;
    }

    public String getGcmSenderId() {
        return this.gcmSenderId;
    }

    public boolean isComposerConnectEnabled() {
        return this.composerConnectEnabled;
    }

    public boolean isFeedbackEmailEnabled() {
        return this.feedbackEmailEnabled;
    }

    public boolean isAppShareEnabled() {
        return this.appShareEnabled;
    }

    public boolean isPresenterContentShareEnabled() {
        return this.presenterContentShareEnabled;
    }

    public boolean isPresenterBookmarksEnabled() {
        return this.presenterBookmarksEnabled;
    }

    public boolean isAppMenuStaticAppInfoEnabled() {
        return this.appMenuStaticAppInfoEnabled;
    }

    public boolean isKioskExternalStorageEnabled() {
        return this.kioskExternalStorageEnabled;
    }

    public boolean isKioskSearchEnabled() {
        return this.kioskSearchEnabled;
    }

    private void checkSettings() {
        if (this.settings == null) {
        }
    }

    private void syncSettings() {
        // Each remote key/value pair is written to the settings manager as a string; settings
        // whose keys the remote config lacks are not touched by this loop.
        if (this.remoteConfig != null) {
            // override settings
            for (final Map.Entry<String, String> setting : this.remoteConfig.getSettings().entrySet()) {
                this.settings.putString(setting.getKey(), setting.getValue());
            }
        }
    }

    private String getResourceString(final int resourceId) {
        return this.context.getResources().getString(resourceId);
    }

    private String[] getResourceStringArray(final int resourceId) {
        return this.context.getResources().getStringArray(resourceId);
    }

    private boolean getResourceBoolean(final int resourceId) {
        return this.context.getResources().getBoolean(resourceId);
    }

    /**
     * Upper-cases with the English locale so the result does not depend on the device locale
     * (Turkish, for example, upper-cases "i" differently); Enum.valueOf throws
     * IllegalArgumentException when no constant matches, which would fail the constructor.
     */
    private <T extends Enum<T>> T getResourceEnum(final Class<T> enumClass, final int resourceId) {
        return Enum.valueOf(enumClass, getResourceString(resourceId).toUpperCase(Locale.ENGLISH));
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener that adds or removes listeners inside onChanged
        // cannot break the loop with a ConcurrentModificationException.
        final Set<ConfigListener> listeners = new HashSet<>(AppConfig.this.listeners);
        for (final ConfigListener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * Callback run after each applyRemoteConfig, once the remote settings have been synced.
     */
    public interface ConfigListener {

        void onChanged();
    }
}
