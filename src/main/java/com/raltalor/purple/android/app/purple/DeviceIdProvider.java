/*
 * Gives the app one device id string and reports it as metadata under the key device_id. The id is
 * worked out on the first getDeviceId call and then cached for the life of the instance. The
 * Android secure setting is preferred, then an id stored in preferences, and otherwise a new
 * random one is made and stored. registerDevice adds this object as a metadata provider.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.app.Application;
import android.provider.Settings;

import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;

public class DeviceIdProvider implements MetadataManager.MetadataProvider, AppHelper {
    private final Application application;
    /**
     * Null until the first getDeviceId call; read and written only while holding this object's
     * lock.
     */
    private String deviceId;
    private final MetadataManager registrationManager;
    private final AndroidStatusSource preferences;

    DeviceIdProvider(Application application, AndroidStatusSource preferences, MetadataManager registrationManager) {
        this.application = application;
        this.preferences = preferences;
        this.registrationManager = registrationManager;
    }

    @Override
    public io.reactivex.Completable registerDevice() {
        return io.reactivex.Completable.fromAction(() -> {
            if (registrationManager != null) {
                registrationManager.addProvider(this);
            }
        });
    }

    @Override
    public String getDeviceId() {
        String str;
        // The lock makes concurrent first callers wait, so they see the value the first caller
        // stored instead of each running the lookup.
        synchronized (this) {
            if (this.deviceId == null) {
                this.deviceId = readDeviceId();
            }
            str = this.deviceId;
        }
        return str;
    }

    @Override
    public String getMetadataValue(String key) {
        // Any key other than device_id yields null, because the map has only that one entry.
        return getAllMetadataKeyValues().get(key);
    }

    @Override
    public Map<String, String> getAllMetadataKeyValues() {
        return Collections.singletonMap("device_id", getDeviceId());
    }

    // Prefers the system id, then a stored id, and otherwise generates and stores a new one
    @SuppressLint({"HardwareIds"})
    private String readDeviceId() {
        // Reads the android_id secure setting, which may be null or a value rejected by
        // isInvalidId.
        String deviceId = Settings.Secure.getString(this.application.getContentResolver(), "android_id");
        if (isInvalidId(deviceId)) {
            deviceId = loadStoredDeviceId();
            if (isInvalidId(deviceId)) {
                deviceId = generateDeviceId();
                storeDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    private String loadStoredDeviceId() {
        // Passes null as the default, so a missing preference counts as invalid and leads to a new
        // id.
        return this.preferences.getString(AppResources.string.pref_device_id, null);
    }

    private void storeDeviceId(String deviceId) {
        this.preferences.putString(AppResources.string.pref_device_id, deviceId);
    }

    private static String generateDeviceId() {
        // A random value from 0 to 2^64-1 in hex has up to 16 digits; leading zeros are dropped,
        // so for example 0xabc gives "abc", padded below to "0000000000000abc".
        String deviceId = new BigInteger(64, new SecureRandom()).toString(16);
        // Pad to 16 digits so a stored id is never rejected as too short on the next read
        while (deviceId.length() < 16) {
            deviceId = "0" + deviceId;
        }
        return deviceId;
    }

    // Rejects missing, known placeholder and too short ids
    private static boolean isInvalidId(CharSequence deviceId) {
        // Besides null, one fixed value is rejected, and so is any id under 15 characters, so a
        // 14-character id fails while a 15-character one passes.
        return deviceId == null || "9774d56d682e549c".equals(deviceId) || deviceId.length() < 15;
    }
}
