/*
 * Reports per id, as an Observable, whether content is available, and removes it by id.
 */
package com.raltalor.purple.android.app;

import io.reactivex.Observable;

public interface OfflineStorage {
    Observable<Boolean> isAvailable(String id);

    void remove(String id);
}
