/*
 * Reads the kiosk feature switches, URLs, login field settings and app identity from Android
 * resources once, in the constructor, and holds them in final fields that the getters return
 * unchanged. Private helpers turn a resource id into a string, boolean, integer or enum constant,
 * and all of them go through the stored application context. isConfigEnabled is the only member
 * that looks past those snapshots, because it asks the AppConfigProvider each time it is called. A
 * missing resource, or a string read through getEnumResource that names no constant, makes the
 * constructor throw, so no half-filled instance is created.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.content.Context;

import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementTextType;

import java.util.Locale;

/**
 * Provides access to the kiosk settings read from the app resources.
 */
public class KioskConfig {
    /**
     * Kept so isConfigEnabled can ask for readiness at call time; every other setting is copied
     * out of resources once and never reread.
     */
    private final AppConfigProvider appConfig;
    /**
     * Holds the Application passed to the constructor, so resource lookups use the application
     * context rather than an activity's.
     */
    private final Context context;

    private final boolean debugBuild;
    private final String appId;
    private final String platform;
    /**
     * Parsed by getEnumResource, so the resource text is upper-cased before it is matched against
     * the ReleaseMode constant names.
     */
    private final ReleaseMode mode;
    /**
     * Filled through AppType.fromString rather than getEnumResource, so how letter case and
     * unknown names are handled is decided by that method.
     */
    private final AppType appType;
    private final String appVersion;
    private final String baseUrl;
    private final String appInitialScreenUrl;
    /* browse tabs */
    private final boolean myIssuesTabEnabled;
    private final boolean allIssuesTabEnabled;
    private final boolean publicationTabsEnabled;
    /* search features */
    private final boolean searchEnabled;
    private final boolean searchFuzzyEnabled;
    private final boolean searchSortPagesEnabled;
    private final boolean searchFindAllEnabled;
    private final boolean searchPageResultsEnabled;
    private final boolean searchFilterByContext;
    /* content extraction */
    private final boolean issueContentExtractionEnabled;
    /* subscription features */
    private final KioskPreviewType previewType;
    private final boolean printSubscriptionEnabled;
    private final boolean couponsEnabled;
    private final boolean purchasingEnabled;
    private final boolean teaserSubscriptionButtonEnabled;
    private final boolean topTeaserEnabled;
    private final boolean channelsEnabled;
    private final boolean kioskEnabled;
    private final boolean categoriesEnabled;
    private final boolean externalStorageEnabled;
    private final boolean allowRenewReadPermission;
    /* entitlement features */
    private final boolean entitlementEnabled;
    /* custom ui */
    private final boolean entitlementCustomUiEnabled;
    private final String entitlementCustomUiLoginUrl;
    /* app start login */
    private final boolean entitlementAppStartLoginEnabled;
    /**
     * Stored separately from entitlementAppStartLoginEnabled and entitlementEnabled; nothing in
     * this class makes the forced flag imply either of them, and any combining is left to callers.
     */
    private final boolean entitlementAppStartForcedLoginEnabled ;
    /* login screen */
    private final boolean entitlementLoginLogoEnabled;
    private final boolean entitlementLoginDescriptionEnabled;
    private final KioskEntitlementTextType entitlementLoginTextFieldType;
    /**
     * Boxed from the int that Resources.getInteger returns, so it is never null even though the
     * type would allow it.
     */
    private final Integer entitlementLoginTextMaxLength;
    private final KioskEntitlementTextType entitlementLoginPasswordFieldType;
    private final Integer entitlementLoginPasswordMaxLength;
    private final boolean entitlementLoginLinkRegisterEnabled;
    private final boolean entitlementLoginLinkRecoveryEnabled;
    private final boolean entitlementLoginLinkMoreEnabled;
    private final String entitlementLoginLinkRegister;
    private final String entitlementLoginLinkRecovery;
    private final String entitlementLoginLinkMore;

    private final boolean subscriptionsEntitlementHidden;
    private final boolean subscriptionCustomUiEnabled;
    private final String subscriptionCustomUiUrl;

    /**
     * Every field is final and is assigned exactly once here from an AppResources id; because each
     * value is a copy taken at this moment, building a new KioskConfig is the only way to pick up
     * different resource values.
     */
    public KioskConfig(final Application application, final AppConfigProvider configProvider) {
        // Must be set before the first helper call below, because every get...Resource helper
        // reads context; assigning it later would make them fail with a NullPointerException.
        context = application;
        appConfig = configProvider;

        // Read first, but no later value depends on it; the reads below could be reordered without
        // changing any result, as long as context is already set.
        debugBuild = getBooleanResource(AppResources.bool.debug_build);

        appId = getStringResource(AppResources.string.app_id);
        platform = getStringResource(AppResources.string.platform);
        mode = getEnumResource(ReleaseMode.class, AppResources.string.mode);
        // Uses application.getString directly; this reads the same resources as getStringResource
        // because context is this same Application object.
        appType = AppType.fromString(application.getString(AppResources.string.app_type));
        appVersion = getStringResource(AppResources.string.app_version);
        baseUrl = getStringResource(AppResources.string.base_url);

        appInitialScreenUrl = getStringResource(AppResources.string.app_initial_screen_url);

        purchasingEnabled = getBooleanResource(AppResources.bool.kiosk_purchasing_enabled);
        myIssuesTabEnabled = getBooleanResource(AppResources.bool.kiosk_my_issues_tab_enabled);
        allIssuesTabEnabled = getBooleanResource(AppResources.bool.kiosk_all_issues_tab_enabled);
        publicationTabsEnabled = getBooleanResource(AppResources.bool.kiosk_publication_tabs_enabled);

        searchEnabled = getBooleanResource(AppResources.bool.kiosk_search_enabled);
        searchFuzzyEnabled = getBooleanResource(AppResources.bool.kiosk_search_fuzzy_enabled);
        searchSortPagesEnabled = getBooleanResource(AppResources.bool.kiosk_search_sort_pages_enabled);
        searchFindAllEnabled = getBooleanResource(AppResources.bool.kiosk_search_find_all_enabled);
        searchPageResultsEnabled = getBooleanResource(AppResources.bool.kiosk_search_page_results_enabled);
        searchFilterByContext = getBooleanResource(AppResources.bool.kiosk_search_filter_by_context);

        issueContentExtractionEnabled = getBooleanResource(AppResources.bool.kiosk_issue_content_extraction_enabled);
        // If the upper-cased resource text names no KioskPreviewType constant, Enum.valueOf throws
        // IllegalArgumentException and construction stops.
        previewType = getEnumResource(KioskPreviewType.class, AppResources.string.kiosk_preview_type);

        printSubscriptionEnabled = getBooleanResource(AppResources.bool.print_subscription_enabled);
        couponsEnabled = getBooleanResource(AppResources.bool.kiosk_coupons_enabled);
        teaserSubscriptionButtonEnabled =
                getBooleanResource(AppResources.bool.kiosk_teaser_subscription_button_enabled);
        topTeaserEnabled = getBooleanResource(AppResources.bool.kiosk_top_teaser_enabled);

        channelsEnabled = getBooleanResource(AppResources.bool.kiosk_channels_enabled);
        kioskEnabled = getBooleanResource(AppResources.bool.kiosk_kiosk_enabled);
        categoriesEnabled = getBooleanResource(AppResources.bool.kiosk_categories_enabled);
        externalStorageEnabled = getBooleanResource(AppResources.bool.kiosk_external_storage_enabled);
        allowRenewReadPermission = getBooleanResource(AppResources.bool.kiosk_allow_renew_read_permission);

        // Read on its own; the custom UI, app-start login and login screen settings below are
        // loaded whether or not this switch is on.
        entitlementEnabled = getBooleanResource(AppResources.bool.kiosk_entitlement_enabled);
        entitlementCustomUiEnabled = getBooleanResource(AppResources.bool.kiosk_entitlement_custom_ui_enabled);
        entitlementCustomUiLoginUrl = getStringResource(AppResources.string.kiosk_entitlement_custom_ui_login_url);

        entitlementAppStartLoginEnabled =
                getBooleanResource(AppResources.bool.kiosk_entitlement_app_start_login_enabled);
        entitlementAppStartForcedLoginEnabled =
                getBooleanResource(AppResources.bool.kiosk_entitlement_app_start_forced_login_enabled);

        entitlementLoginLogoEnabled = getBooleanResource(AppResources.bool.kiosk_entitlement_login_logo_enabled);
        entitlementLoginDescriptionEnabled = getBooleanResource
                (AppResources.bool.kiosk_entitlement_login_description_enabled);
        // Same enum parsing as previewType; the password field type below goes through the same
        // path with its own resource.
        entitlementLoginTextFieldType = getEnumResource(KioskEntitlementTextType.class, AppResources.string
                .kiosk_entitlement_login_text_field_type);
        // Read as a plain integer resource with no range check, so a value of zero or below is
        // stored exactly as given.
        entitlementLoginTextMaxLength = getIntegerResource(AppResources.integer
                .kiosk_entitlement_login_text_max_length);
        entitlementLoginPasswordFieldType = getEnumResource(KioskEntitlementTextType.class, AppResources.string
                .kiosk_entitlement_login_password_field_type);
        entitlementLoginPasswordMaxLength = getIntegerResource(AppResources.integer
                .kiosk_entitlement_login_password_max_length);
        entitlementLoginLinkRegisterEnabled = getBooleanResource(AppResources.bool
                .kiosk_entitlement_login_link_register_enabled);
        entitlementLoginLinkRecoveryEnabled = getBooleanResource(AppResources.bool
                .kiosk_entitlement_login_link_recovery_enabled);
        entitlementLoginLinkMoreEnabled = getBooleanResource(AppResources.bool
                .kiosk_entitlement_login_link_more_enabled);
        // Link texts are read whether or not the matching ...Enabled switch above is on, so they
        // hold a value even for disabled links.
        entitlementLoginLinkRegister = getStringResource(AppResources.string.kiosk_entitlement_login_link_register);
        entitlementLoginLinkRecovery = getStringResource(AppResources.string.kiosk_entitlement_login_link_recovery);
        entitlementLoginLinkMore = getStringResource(AppResources.string.kiosk_entitlement_login_link_more);

        // Read independently of subscriptionCustomUiEnabled; the custom UI URL is loaded even when
        // that switch is off.
        subscriptionsEntitlementHidden =
                getBooleanResource(AppResources.bool.kiosk_subscriptions_entitlement_hidden);
        subscriptionCustomUiEnabled = getBooleanResource(AppResources.bool.kiosk_subscription_custom_ui_enabled);
        subscriptionCustomUiUrl = getStringResource(AppResources.string.kiosk_subscription_custom_ui_url);
    }

    public boolean getDebugBuild() {
        return debugBuild;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlatform() {
        return platform;
    }

    public ReleaseMode getMode() {
        return mode;
    }

    public AppType getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Indicates whether the app configuration is ready.
     */
    public boolean isConfigEnabled() {
        // Asks the provider on every call instead of returning a stored value, so the answer can
        // change during the life of this object while every other getter stays fixed.
        return appConfig.isReady();
    }

    public String getAppInitialScreenUrl() {
        return appInitialScreenUrl;
    }

    public boolean isMyIssuesTabEnabled() {
        return myIssuesTabEnabled;
    }

    public boolean isAllIssuesTabEnabled() {
        return allIssuesTabEnabled;
    }

    public boolean isPublicationTabsEnabled() {
        return publicationTabsEnabled;
    }

    public boolean isSearchFuzzyEnabled() {
        return searchFuzzyEnabled;
    }

    public boolean isSearchSortPagesEnabled() {
        return searchSortPagesEnabled;
    }

    public boolean isSearchFindAllEnabled() {
        return searchFindAllEnabled;
    }

    public boolean isSearchPageResultsEnabled() {
        return searchPageResultsEnabled;
    }

    public boolean isSearchFilterByContext() {
        return searchFilterByContext;
    }

    public boolean isIssueContentExtractionEnabled() {
        return issueContentExtractionEnabled;
    }

    public boolean isChannelsEnabled() {
        return channelsEnabled;
    }

    public boolean isKioskEnabled() {
        return kioskEnabled;
    }

    public boolean isCategoriesEnabled() {
        return categoriesEnabled;
    }

    public boolean isEntitlementEnabled() {
        return entitlementEnabled;
    }

    public boolean isEntitlementAppStartLoginEnabled() {
        return entitlementAppStartLoginEnabled;
    }

    public boolean isEntitlementAppStartForcedLoginEnabled() {
        return entitlementAppStartForcedLoginEnabled;
    }

    public boolean isEntitlementLoginLogoEnabled() {
        return entitlementLoginLogoEnabled;
    }

    public boolean isEntitlementLoginDescriptionEnabled() {
        return entitlementLoginDescriptionEnabled;
    }

    public KioskEntitlementTextType getEntitlementLoginTextFieldType() {
        return entitlementLoginTextFieldType;
    }

    /**
     * Never returns null despite the Integer type, since the value was boxed from a primitive int.
     */
    public Integer getEntitlementLoginTextMaxLength() {
        return entitlementLoginTextMaxLength;
    }

    public KioskEntitlementTextType getEntitlementLoginPasswordFieldType() {
        return entitlementLoginPasswordFieldType;
    }

    public Integer getEntitlementLoginPasswordMaxLength() {
        return entitlementLoginPasswordMaxLength;
    }

    public boolean isEntitlementLoginLinkRegisterEnabled() {
        return entitlementLoginLinkRegisterEnabled;
    }

    public boolean isEntitlementLoginLinkRecoveryEnabled() {
        return entitlementLoginLinkRecoveryEnabled;
    }

    public boolean isEntitlementLoginLinkMoreEnabled() {
        return entitlementLoginLinkMoreEnabled;
    }

    public String getEntitlementLoginLinkRegister() {
        return entitlementLoginLinkRegister;
    }

    public String getEntitlementLoginLinkRecovery() {
        return entitlementLoginLinkRecovery;
    }

    public String getEntitlementLoginLinkMore() {
        return entitlementLoginLinkMore;
    }

    public boolean isEntitlementCustomUiEnabled() {
        return entitlementCustomUiEnabled;
    }

    public String getEntitlementCustomUiLoginUrl() {
        return entitlementCustomUiLoginUrl;
    }

    public boolean isSubscriptionsEntitlementHidden() {
        return subscriptionsEntitlementHidden;
    }

    public boolean isPurchasingEnabled() {
        return purchasingEnabled;
    }

    public boolean isCouponsEnabled() {
        return couponsEnabled;
    }

    public boolean isPrintSubscriptionEnabled() {
        return printSubscriptionEnabled;
    }

    public boolean isTeaserSubscriptionButtonEnabled() {
        return teaserSubscriptionButtonEnabled;
    }

    public boolean isTopTeaserEnabled() {
        return topTeaserEnabled;
    }

    public boolean isSubscriptionCustomUiEnabled() {
        return subscriptionCustomUiEnabled;
    }

    public String getSubscriptionCustomUiUrl() {
        return subscriptionCustomUiUrl;
    }

    public boolean isExternalStorageEnabled() {
        return externalStorageEnabled;
    }

    public boolean isAllowRenewReadPermission() {
        return allowRenewReadPermission;
    }

    // region: private

    private String getStringResource(final int resId) {
        // Resources.getString throws Resources.NotFoundException for an unknown id, and nothing
        // here catches it, so the exception reaches the constructor's caller.
        return context.getResources().getString(resId);
    }

    private boolean getBooleanResource(final int resId) {
        // Reads a bool resource; an unknown id makes Resources throw rather than return false.
        return context.getResources().getBoolean(resId);
    }

    private Integer getIntegerResource(final int resId) {
        // Autoboxes the int from Resources.getInteger, so the result is never null.
        return context.getResources().getInteger(resId);
    }

    private <T extends Enum<T>> T getEnumResource(final Class<T> enumClass, final int resId) {
        return Enum.valueOf(enumClass, getStringResource(resId).toUpperCase(Locale.ENGLISH));
    }

    // endregion: private
}
