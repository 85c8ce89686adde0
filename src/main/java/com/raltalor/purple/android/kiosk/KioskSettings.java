package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import java.io.File;
import java.util.List;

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

    /** Downloads the item's content to the current storage. */
    void startDownload(ChannelItem item);

    void startDownload(StoragePath storagePath, ChannelItem item);

    default void download(ChannelItem item) {
        startDownload(item);
    }

    /** A null item is ignored. */
    void cancelDownload(ChannelItem item);

    /** The version of the item's content on the device, else the item's version. */
    int getInstalledVersion(ChannelItem item);

    boolean isDownloaded(ChannelItem item);

    /** The directory of the item's content on the device, or null. */
    File getContentFile(ChannelItem item);

    File getContentDirectory(String id, int version);

    /** The directory of one version (index) of a content (key). */
    File getDirectory(String key, int index);

    /** The version of the content on the device, or -1. */
    int getDirectoryIndex(String key);

    /** Removes what an earlier download of the item left. */
    Completable prepareDownload(ChannelItem item);

    List<StoragePath> getStoragePaths();

    StoragePath getDefaultStoragePath();

    /** The storage chosen in the settings, else the default one. */
    StoragePath getCurrentStoragePath();

    default StoragePath getStoragePath() {
        return getCurrentStoragePath();
    }

    /** The storage path with the id, or null. */
    StoragePath getStoragePath(String id);

    boolean isStorageAvailable(StoragePath storagePath);
}
