package com.raltalor.purple.android.app.purple.bookmarks;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ByteStore;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedPreferencesBookmarkStore implements ByteStore {
    private static final Logger logger = LoggerFactory.getLogger(SharedPreferencesBookmarkStore.class);

    protected final SharedPreferences preferences;

    private final Set<ByteStoreCallback> listeners;

    public SharedPreferencesBookmarkStore(final SharedPreferences preferences) {
        this.preferences = preferences;
        listeners = new HashSet<>();
    }

    /**
     * Synchronously store data for key.
     *
     * @param key       the key
     * @param data      the data for the given key
     */
    @Override
    public void store(final String key, final byte[] data) {
        // NO_WRAP keeps the value on one line and must match the flag used in load. apply updates
        // the in-memory preferences at once and writes to disk later.
        preferences.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    /**
     * Synchronously load data for key.
     *
     * @param key the key
     * @return the loaded data
     */
    @Override
    public byte[] load(final String key) {
        // A missing key and undecodable text both yield null. A decode error is logged, not
        // thrown.
        final String encoded = preferences.getString(key, null);
        byte[] result = null;
        if (encoded != null) {
            try {
                result = Base64.decode(encoded, Base64.NO_WRAP);
            } catch (Exception e) {
                logger.warn("Could not decode saved soft bookmark: {}", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Synchronously remove data for key.
     *
     * @param key the key
     */
    @Override
    public void remove(final String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Asynchronously stores the given ID as the last content ID and notifies the listeners.
     *
     * @param key the content ID
     * @return A {@link Completable} that completes once the ID is stored.
     */
    @Override
    public Completable removeAsync(String key) {
        return Completable.create((CompletableOnSubscribe) observableEmitter -> {
            preferences.edit().putString("LAST_CONTENT_ID", key).apply();
            observableEmitter.onComplete();
            notifyListeners();
        });
    }

    /**
     * Returns a {@link Single} that emits the last stored content ID, if any.
     */
    @Override
    public Single<Optional<String>> observeChanges() {
        return Single.defer(() ->
                Single.just(Optional.fromNullable(preferences.getString("LAST_CONTENT_ID", null))));
    }

    @Override
    public Completable clear() {
        return Completable.create((CompletableOnSubscribe) observableEmitter -> {
            // Listeners run after the key is removed, so they already see the cleared value.
            preferences.edit().remove("LAST_CONTENT_ID").apply();
            observableEmitter.onComplete();
            notifyListeners();
        });
    }

    protected void notifyListeners() {
        // Iterates over a copy so a callback may add or remove listeners without a
        // ConcurrentModificationException.
        Set<ByteStoreCallback> safeListeners = new HashSet<>(listeners);
        for (ByteStoreCallback callback : safeListeners) {
            callback.onChanged();
        }
    }
}
