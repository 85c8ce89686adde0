package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import java.io.File;
import java.io.IOException;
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
    private final Set<IssueStateListener> issueStateListeners = new CopyOnWriteArraySet<>();
    private volatile Kiosk kiosk;

    public KioskService(ContentManager contentManager) {
        this.contentManager = contentManager;
        contentManager.addListener(this);
    }

    @Override
    public void addListener(ContentManagerListener listener) {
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
        return toIssueState(item.getId(), contentManager.getContentPackageState(item.getId(), item.getVersion()));
    }

    /**
     * Package events are reported as the state of the kiosk item with the package's id.
     */
    @Override
    public void setKiosk(Kiosk kiosk) {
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
        return item == null ? Completable.complete() : contentManager.deleteContentPackage(item.getId());
    }

    @Override
    public void migrateContent(ChannelItem item, File directory) {
        try {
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
        StoragePath storagePath = contentManager.getStoragePath(contentPackage.getId()).blockingGet();
        contentManager.startDownload(storagePath, contentPackage);
    }

    /**
     * The local content of the issue is broken, so it is deleted and can be downloaded again.
     */
    @Override
    public void updateIssue(String issueId, int version) {
        contentManager.deleteContentPackage(issueId).onErrorComplete().subscribe();
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error) {
        // A package of another version than the kiosk item says nothing direct about the item.
        ChannelItem item = KioskUtils.findIssueById(kiosk, contentPackage.getId());
        IssueState state = item != null && item.getVersion() != contentPackage.getVersion()
                ? getIssueState(item) : toIssueState(contentPackage.getId(), newState);
        notifyIssueState(contentPackage.getId(), state);
    }

    private void notifyIssueState(String contentId, IssueState state) {
        for (IssueStateListener listener : issueStateListeners) {
            listener.onIssueStateChanged(contentId, state);
        }
    }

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
        for (StoragePath storagePath : contentManager.getStoragePaths()) {
            for (ContentPackage contentPackage : contentManager.getContentPackages(storagePath)) {
                if (contentPackage.getId().equals(id)
                        && contentManager.getContentPackageState(id, contentPackage.getVersion()) == ContentPackageState.DOWNLOAD_COMPLETE) {
                    return true;
                }
            }
        }
        return false;
    }
}
