package com.raltalor.purple.android.app.metadata;

import java.util.Map;

/**
 * Collects metadata (key/value pairs) from registered providers.
 */
public interface MetadataManager {

    /**
     * The value of the first provider that knows the key, or null.
     */
    String getMetadata(String key);

    /**
     * All values of all providers.
     */
    Map<String, String> getMetadata();

    void addProvider(MetadataProvider provider);

    void removeProvider(MetadataProvider provider);

    interface MetadataProvider {

        Map<String, String> getAllMetadataKeyValues();

        default String getMetadataValue(String key) {
            return DefaultImpls.getMetadataValue(this, key);
        }

        final class DefaultImpls {
            private DefaultImpls() {
            }

            public static String getMetadataValue(MetadataProvider provider, String key) {
                return provider.getAllMetadataKeyValues().get(key);
            }
        }
    }
}
