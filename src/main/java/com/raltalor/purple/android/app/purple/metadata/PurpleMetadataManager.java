/*
 * Keeps an ordered list of metadata providers where an earlier provider wins over a later one,
 * both for single lookups and for the full map.
 */
package com.raltalor.purple.android.app.purple.metadata;

import com.raltalor.purple.android.app.metadata.MetadataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Metadata of the app, asked from the providers in the order they were added.
 */
public class PurpleMetadataManager implements MetadataManager {

    private final List<MetadataProvider> providers = new CopyOnWriteArrayList<>();

    @Override
    public String getMetadata(String key) {
        for (MetadataProvider provider : providers) {
            final String value = provider.getMetadataValue(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getMetadata() {
        final Map<String, String> metadata = new HashMap<>();
        // Iterates from last to first so earlier providers overwrite later ones: with A holding
        // k=1 and B holding k=2, the map gets 2 then 1, matching what getMetadata("k") returns.
        for (int i = providers.size() - 1; i >= 0; i--) {
            metadata.putAll(providers.get(i).getAllMetadataKeyValues());
        }
        return metadata;
    }

    @Override
    public void addProvider(MetadataProvider provider) {
        // Duplicates by equals are ignored, keeping the first position.
        if (!providers.contains(provider)) {
            providers.add(provider);
        }
    }

    @Override
    public void removeProvider(MetadataProvider provider) {
        providers.remove(provider);
    }
}
