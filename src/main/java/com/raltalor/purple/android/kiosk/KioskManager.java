/*
 * Listeners added with addListener follow each sync from start to finish, or to an error. The
 * error carries an ErrorType of NO_CONNECTION or OTHER, the exception and the kiosk currently
 * held. The kiosk, its updates and lookups of an issue or a channel item by id are exposed as
 * RxJava Observables.
 */
package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import io.reactivex.Observable;

/**
 * Holds the current kiosk, syncs it with the server and tells listeners about it.
 */
public interface KioskManager {

    enum ErrorType {
        NO_CONNECTION,
        OTHER
    }

    /**
     * Three outcomes for category selection: it is still needed, it is not needed, or it is done.
     */
    enum CategorySelectionStatus {
        NEEDED,
        NOT_NEEDED,
        DONE
    }

    interface KioskListener {

        void onKioskNotAvailable();

        void onCategorySelectionNeeded();

        void onKioskSyncStarted();

        void onKioskSyncFinished();

        void onKioskUpdated(Kiosk kiosk);

        void onKioskSyncError(ErrorType errorType, Exception e, Kiosk currentKiosk);
    }

    void updateKiosk();

    Observable<Kiosk> getKiosk();

    Observable<Kiosk> kioskUpdates();

    Observable<Issue> getIssue(String issueId);

    Observable<ChannelItem> getChannelItem(String itemId);

    void updateIssue(String issueId, int version);

    void addListener(KioskListener listener);

    void removeListener(KioskListener listener);
}
