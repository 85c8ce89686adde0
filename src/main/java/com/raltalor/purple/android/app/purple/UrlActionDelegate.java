/*
 * Passes URL access calls on to an OfflineStorage set through setDelegate, and falls back to fixed
 * answers when none is set.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.OfflineStorage;

import io.reactivex.Observable;

public class UrlActionDelegate implements AppSingleton {
    /**
     * Null until setDelegate is called; passing null clears it again.
     */
    private OfflineStorage delegate;

    @Override
    public void setDelegate(OfflineStorage offlineStorage) {
        this.delegate = offlineStorage;
    }

    @Override
    public Observable<Boolean> checkAccess(String url) {
        OfflineStorage offlineStorage = this.delegate;
        if (offlineStorage != null) {
            return offlineStorage.isAvailable(url);
        }
        Observable<Boolean> just = Observable.just(Boolean.FALSE);
        return just;
    }

    @Override
    public void requestAccess(String url) {
        OfflineStorage offlineStorage = this.delegate;
        if (offlineStorage != null) {
            offlineStorage.remove(url);
        }
    }
}
