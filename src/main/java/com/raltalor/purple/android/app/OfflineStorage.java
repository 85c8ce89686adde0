package com.raltalor.purple.android.app;

public interface OfflineStorage {
    io.reactivex.q<Boolean> isAvailable(String id);

    /**
     * remove returns nothing, so callers cannot tell whether anything was removed.
     */
    void remove(String id);
}
