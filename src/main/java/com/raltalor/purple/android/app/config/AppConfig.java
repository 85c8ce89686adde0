/*
 * Holds the app configuration that Gson reads from JSON through the serialized field names: URLs,
 * a resources timestamp, string settings and sharing options, exposed through getters and kept
 * Serializable. Equality and hashing both cover the same six fields, so two configs with equal
 * contents compare equal and hash alike.
 */
package com.raltalor.purple.android.app.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppConfig implements Serializable {

    /**
     * Fixed stream version id; Java serialization rejects saved instances whose class declares a
     * different value.
     */
    private static final long serialVersionUID = 5163791615789710613L;

    @SerializedName("appUrl")
    private String appUrl;

    @SerializedName("issueUrlPrefix")
    private String issueUrlPrefix;

    @SerializedName("resourcesUrl")
    private String resourcesUrl;

    @SerializedName("resourcesLastModified")
    private long resourcesLastModified;

    /**
     * Initialised empty so the map is non-null when Gson builds the object through the implicit
     * default constructor and the JSON omits the key; the same holds for sharing.
     */
    @SerializedName("settings")
    private Map<String, String> settings = new HashMap<>();

    @SerializedName("sharing")
    private SharingConfig sharing = new SharingConfig();

    public String getIssueUrlPrefix() {
        return issueUrlPrefix;
    }

    public String getResourcesUrl() {
        return resourcesUrl;
    }

    public long getResourcesLastModified() {
        return resourcesLastModified;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public SharingConfig getSharing() {
        return sharing;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppConfig appConfig = (AppConfig) o;

        // Compares the primitive first; each reference field below is compared null-safely, with
        // two nulls counting as equal.
        if (resourcesLastModified != appConfig.resourcesLastModified) {
            return false;
        }
        if (appUrl != null ? !appUrl.equals(appConfig.appUrl) : appConfig.appUrl != null) {
            return false;
        }
        if (issueUrlPrefix != null ? !issueUrlPrefix.equals(appConfig.issueUrlPrefix) : appConfig.issueUrlPrefix != null) {
            return false;
        }
        if (resourcesUrl != null ? !resourcesUrl.equals(appConfig.resourcesUrl) : appConfig.resourcesUrl != null) {
            return false;
        }
        if (settings != null ? !settings.equals(appConfig.settings) : appConfig.settings != null) {
            return false;
        }
        return sharing != null ? sharing.equals(appConfig.sharing) : appConfig.sharing == null;
    }

    @Override
    public int hashCode() {
        int result = appUrl != null ? appUrl.hashCode() : 0;
        result = 31 * result + (issueUrlPrefix != null ? issueUrlPrefix.hashCode() : 0);
        result = 31 * result + (resourcesUrl != null ? resourcesUrl.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR of its two halves; for 1L << 32 that gives
        // 0x100000001, which truncates to 1.
        result = 31 * result + (int) (resourcesLastModified ^ (resourcesLastModified >>> 32));
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        result = 31 * result + (sharing != null ? sharing.hashCode() : 0);
        return result;
    }
}
