package com.raltalor.purple.android.commons.http;

import android.app.Application;
import android.net.Uri;

import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.config.ReleaseMode;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Identity of this app and device that goes with requests to the backend: as headers (through
 * the header interceptor) and as query parameters of URLs loaded outside OkHttp (images,
 * resources).
 */
public class HttpConfig {

    private final Application application;

    private final String appId;

    private final String appVersion;

    private final ReleaseMode releaseMode;

    private final String platform;

    private final AppHelper appHelper;

    public HttpConfig(Application application, String appId, String appVersion, ReleaseMode releaseMode, String platform,
                      AppHelper appHelper) {
        this.application = application;
        this.appId = appId;
        this.appVersion = appVersion;
        this.releaseMode = releaseMode;
        this.platform = platform;
        this.appHelper = appHelper;
    }

    /**
     * The current locale as sent to the backend, e.g. "de_DE".
     */
    public static String getCurrentLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Values in a fixed order: app_id, app_version, platform, preview ("true" in TEST mode),
     * device_id, locale. Null values are left out.
     */
    public Map<String, String> getParameters() {
        final Map<String, String> parameters = new LinkedHashMap<>();
        put(parameters, "app_id", appId);
        put(parameters, "app_version", appVersion);
        put(parameters, "platform", platform);
        put(parameters, "preview", String.valueOf(releaseMode == ReleaseMode.TEST));
        put(parameters, "device_id", appHelper != null ? appHelper.getDeviceId() : null);
        put(parameters, "locale", getCurrentLocale());
        return parameters;
    }

    /**
     * A builder for the URL with the parameters above added to its query.
     */
    public Uri.Builder newUrlBuilder(String url) {
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : getParameters().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    private static void put(Map<String, String> parameters, String key, String value) {
        if (value != null) {
            parameters.put(key, value);
        }
    }
}
