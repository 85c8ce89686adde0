package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import java.io.File;

import io.reactivex.Completable;

/**
 * Download façade of the kiosk: the content of kiosk items, their states and the listeners on
 * them.
 */
public interface KioskSettings {

    void addListener(ContentManagerListener listener);

    void removeListener(ContentManagerListener listener);

    void addListener(IssueStateListener listener);

    void removeListener(IssueStateListener listener);

    IssueState getIssueState(ChannelItem item);

    /**
     * The kiosk whose items the states and downloads refer to.
     */
    void setKiosk(Kiosk kiosk);

    void onSyncStarted();

    /**
     * Deletes the downloaded content of the item; a null item completes at once.
     */
    Completable deleteContent(ChannelItem item);

    /**
     * Takes over content that an older app version stored in the given directory.
     */
    void migrateContent(ChannelItem item, File directory);

    void addContentPackage(ContentPackage contentPackage);

    void updateIssue(String issueId, int version);
}
