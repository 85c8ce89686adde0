/*
 * Supplies the app configuration, a readiness flag and a base URL.
 */
package com.raltalor.purple.android.app.config;

public interface AppConfigProvider {

    AppConfig getConfig();

    boolean isReady();

    String getBaseUrl();

}
