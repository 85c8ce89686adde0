package com.raltalor.purple.android.app;

import io.reactivex.z;

public interface ByteStore {
    io.reactivex.a_2 clear();

    z<com.google.common.base.k<String>> observeChanges();

    void remove2(String key);

    io.reactivex.a_2 removeAsync(String key);

    /**
     * Keys are strings and data moves as raw byte arrays.
     */
    byte[] load(String key);

    void store(String key, byte[] data);

    interface ByteStoreCallback {
        void onChanged();
    }
}
