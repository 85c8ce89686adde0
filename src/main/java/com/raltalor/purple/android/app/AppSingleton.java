package com.raltalor.purple.android.app;

import io.reactivex.Observable;

/**
 * Decides whether a content may be opened, through an OfflineStorage delegate.
 */
public interface AppSingleton {

    void setDelegate(OfflineStorage offlineStorage);

    Observable<Boolean> checkAccess(String contentId);

    void requestAccess(String contentId);
}
