/*
 * Store of byte arrays under string keys with synchronous load, store and remove, plus Rx forms:
 * clear and removeAsync as Completables, and observeChanges as a Single of an optional key.
 */
package com.raltalor.purple.android.app;

import com.google.common.base.Optional;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface ByteStore {
    Completable clear();

    Single<Optional<String>> observeChanges();

    void remove(String key);

    Completable removeAsync(String key);

    byte[] load(String key);

    void store(String key, byte[] data);

    interface ByteStoreCallback {
        void onChanged();
    }
}
