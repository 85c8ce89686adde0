/*
 * Implements the kiosk's content storage on top of a content manager. Downloads, deletion,
 * migration, storage choice and installed versions of kiosk items are forwarded to it, keyed by
 * the item's id and version. Installed state is read fresh on each call: getDirectoryIndex scans
 * every storage for the newest package in DOWNLOAD_COMPLETE, and several methods build on it. The
 * constructor registers the service with the content manager. Each package state change is turned
 * into an IssueState and passed to the service's own IssueStateListeners.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.IssueUriFactory;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Completable;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KioskSettings on the content manager; the content id of a kiosk item is the item's id.
 */
public class KioskService extends ContentManagerListenerAdapter implements KioskSettings {
    private static final Logger LOG = LoggerFactory.getLogger(KioskService.class);
    private final ContentManager contentManager;
    /**
     * A copy-on-write set, so notifyIssueState can iterate while listeners are added or removed.
     * Adding the same listener twice keeps one entry.
     */
    private final Set<IssueStateListener> issueStateListeners = new CopyOnWriteArraySet<>();
    private final AndroidStatusSource settings;
    private final IssueUriFactory urlBuilder;
    /**
     * volatile, so a kiosk set on one thread is seen when package events are handled on another.
     * It is null until setKiosk is called.
     */
    private volatile Kiosk kiosk;

    public KioskService(ContentManager contentManager, AndroidStatusSource settings, IssueUriFactory urlBuilder) {
        this.contentManager = contentManager;
        this.settings = settings;
        this.urlBuilder = urlBuilder;
        // Because registration happens here, package events can arrive before setKiosk, while
        // kiosk is still null.
        contentManager.addListener(this);
    }

    @Override
    public void addListener(ContentManagerListener listener) {
        // Content listeners go straight to the content manager; only IssueStateListeners are kept
        // in this class.
        contentManager.addListener(listener);
    }

    @Override
    public void removeListener(ContentManagerListener listener) {
        contentManager.removeListener(listener);
    }

    @Override
    public void addListener(IssueStateListener listener) {
        issueStateListeners.add(listener);
    }

    @Override
    public void removeListener(IssueStateListener listener) {
        issueStateListeners.remove(listener);
    }

    @Override
    public IssueState getIssueState(ChannelItem item) {
        // Asks for the state of exactly the item's version. Any state that is not a download state
        // becomes OUTDATED or UNAVAILABLE in toIssueState.
        return toIssueState(item.getId(), contentManager.getContentPackageState(item.getId(), item.getVersion()));
    }

    /**
     * Package events are reported as the state of the kiosk item with the package's id.
     */
    @Override
    public void setKiosk(Kiosk kiosk) {
        // Replaces the kiosk used to look up items for package events. No states are sent again
        // when it changes.
        this.kiosk = kiosk;
    }

    /**
     * Nothing to prepare: states are read from the content manager when asked for.
     */
    @Override
    public void onSyncStarted() {
    }

    @Override
    public Completable deleteContent(ChannelItem item) {
        // A null item has nothing to delete, so the Completable completes at once.
        return item == null ? Completable.complete() : contentManager.deleteContentPackage(item.getId());
    }

    @Override
    public void migrateContent(ChannelItem item, File directory) {
        try {
            // Copies into the directory of the item's current version. A failed copy is only
            // logged, so the caller gets no sign of it.
            FileUtils.copyDirectory(directory, contentManager.getContentDirectory(item.getId(), item.getVersion()));
        } catch (IOException e) {
            LOG.warn("Could not migrate {}: {}", directory, e.getMessage());
        }
    }

    /**
     * Downloads a package that content referred to, on the storage its id already uses.
     */
    @Override
    public void addContentPackage(ContentPackage contentPackage) {
        // blockingGet waits on the calling thread for the storage lookup before the download is
        // queued.
        StoragePath storagePath = contentManager.getStoragePath(contentPackage.getId()).blockingGet();
        contentManager.startDownload(storagePath, contentPackage);
    }

    /**
     * The local content of the issue is broken, so it is deleted and can be downloaded again.
     */
    @Override
    public void updateIssue(String issueId, int version) {
        // The delete runs without the caller waiting for it, and an error ends it quietly through
        // onErrorComplete.
        contentManager.deleteContentPackage(issueId).onErrorComplete().subscribe();
    }

    @Override
    public void startDownload(ChannelItem item) {
        // Downloads to the storage chosen in settings, or to the first storage if that one can't
        // be found.
        startDownload(getCurrentStoragePath(), item);
    }

    /** The URL carries the receipt of the item's grant; previews are hidden packages. */
    @Override
    public void startDownload(StoragePath storagePath, ChannelItem item) {
        // For a preview, the URI factory gets the full issue behind it. An item that is neither an
        // Issue nor a PreviewIssue passes a null issue.
        Issue issue = item instanceof Issue ? (Issue) item : item instanceof PreviewIssue ? ((PreviewIssue) item).getIssue() : null;
        String url = urlBuilder.buildUri(item, issue).toString();
        // The package takes the item's id and version, which is how getDirectoryIndex and package
        // events find it again.
        contentManager.startDownload(storagePath, new ContentPackage(item.getId(), item.getVersion(), url, item.getContentLength(), item instanceof PreviewIssue, false));
    }

    @Override
    public void cancelDownload(ChannelItem item) {
        // A null item is ignored, as in deleteContent.
        if (item != null) {
            contentManager.cancelDownload(item.getId(), item.getVersion());
        }
    }

    @Override
    public int getInstalledVersion(ChannelItem item) {
        // Prefers the newest complete version on disk and otherwise reports the item's own
        // version. For example, stored 3 with item 5 gives 3, and nothing stored with item 5 gives
        // 5.
        int version = getDirectoryIndex(item.getId());
        return version >= 0 ? version : item.getVersion();
    }

    @Override
    public boolean isDownloaded(ChannelItem item) {
        // Returns false for a null item, whereas getInstalledVersion and getContentFile call
        // methods on the item directly.
        return item != null && getDirectoryIndex(item.getId()) >= 0;
    }

    @Override
    public File getContentFile(ChannelItem item) {
        int version = getDirectoryIndex(item.getId());
        // Returns null when no version is complete, so callers must check before using the file.
        return version >= 0 ? getContentDirectory(item.getId(), version) : null;
    }

    @Override
    public File getContentDirectory(String id, int version) {
        return contentManager.getContentDirectory(id, version);
    }

    @Override
    public File getDirectory(String key, int index) {
        // Same lookup as getContentDirectory, with key as the content id and index as the version.
        return contentManager.getContentDirectory(key, index);
    }

    /** The newest complete version on any storage. */
    @Override
    public int getDirectoryIndex(String key) {
        // -1 means no complete package exists. For example, versions 2 (complete), 4 (failed) and
        // 3 (complete) spread over two storages give 3.
        int version = -1;
        for (StoragePath storagePath : contentManager.getStoragePaths()) {
            for (ContentPackage contentPackage : contentManager.getContentPackages(storagePath)) {
                // The version is compared before the state is checked, so the state is fetched
                // only for packages that could raise the result.
                if (contentPackage.getId().equals(key) && contentPackage.getVersion() > version
                        && contentManager.getPackageState(storagePath, contentPackage) == ContentPackageState.DOWNLOAD_COMPLETE) {
                    version = contentPackage.getVersion();
                }
            }
        }
        return version;
    }

    /** A failed or cancelled earlier download of the item is deleted first. */
    @Override
    public Completable prepareDownload(ChannelItem item) {
        // defer runs isDownloaded again at subscribe time, not when the Completable is built. A
        // complete copy is kept; otherwise the packages with this id are deleted.
        return Completable.defer(() -> isDownloaded(item) ? Completable.complete() : contentManager.deleteContentPackage(item.getId()));
    }

    @Override
    public List<StoragePath> getStoragePaths() {
        return contentManager.getStoragePaths();
    }

    @Override
    public StoragePath getDefaultStoragePath() {
        // get(0) throws IndexOutOfBoundsException when there is no storage. getCurrentStoragePath
        // reaches this whenever its preference finds no storage.
        return contentManager.getStoragePaths().get(0);
    }

    @Override
    public StoragePath getCurrentStoragePath() {
        // A missing preference and a storage that no longer exists both give null here, and both
        // lead to the default storage.
        StoragePath storagePath = getStoragePath(settings.getString(R.string.pref_settings_default_storage, null));
        return storagePath != null ? storagePath : getDefaultStoragePath();
    }

    @Override
    public StoragePath getStoragePath(String id) {
        // Linear search by id. A null or unknown id returns null.
        for (StoragePath storagePath : contentManager.getStoragePaths()) {
            if (storagePath.getId().equals(id)) {
                return storagePath;
            }
        }
        return null;
    }

    @Override
    public boolean isStorageAvailable(StoragePath storagePath) {
        // Blocks the caller until the availability check answers.
        return contentManager.isStorageAvailable(storagePath).blockingGet();
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error) {
        // A package of another version than the kiosk item says nothing direct about the item.
        ChannelItem item = KioskUtils.findIssueById(kiosk, contentPackage.getId());
        // For example, with the item at version 5 and an event for version 4, the item's own state
        // is read back. An unknown id or a matching version reports the state from the event.
        IssueState state = item != null && item.getVersion() != contentPackage.getVersion()
                ? getIssueState(item) : toIssueState(contentPackage.getId(), newState);
        // Listeners receive the package id, which is also the kiosk item's id.
        notifyIssueState(contentPackage.getId(), state);
    }

    private void notifyIssueState(String contentId, IssueState state) {
        for (IssueStateListener listener : issueStateListeners) {
            listener.onIssueStateChanged(contentId, state);
        }
    }

    /**
     * Each download state maps to one issue state. Any other state depends on whether some version
     * is complete: OUTDATED if one is, UNAVAILABLE if none is.
     */
    private IssueState toIssueState(String id, ContentPackageState state) {
        switch (state) {
            case DOWNLOAD_QUEUED:
                return IssueState.DOWNLOAD_QUEUED;
            case DOWNLOAD_IN_PROGRESS:
                return IssueState.DOWNLOADING;
            case DOWNLOAD_POST_PROCESSING:
                return IssueState.POST_PROCESSING;
            case DOWNLOAD_COMPLETE:
                return IssueState.CURRENT;
            case DOWNLOAD_FAILED:
                return IssueState.DOWNLOAD_FAILED;
            case DOWNLOAD_CANCELLED:
                return IssueState.DOWNLOAD_CANCELLED;
            default:
                return hasCompleteVersion(id) ? IssueState.OUTDATED : IssueState.UNAVAILABLE;
        }
    }

    private boolean hasCompleteVersion(String id) {
        return getDirectoryIndex(id) >= 0;
    }
}
