package com.raltalor.purple.android.kiosk.purple.service;

import android.os.Handler;
import android.os.Looper;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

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
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
     * Listeners are told the state of every issue of the new kiosk, on the main thread like the
     * content manager's own events.
     */
    @Override
    public void setKiosk(Kiosk kiosk) {
        for (Publication publication : kiosk.getPublications()) {
            for (Issue issue : publication.getIssues()) {
                IssueState state = getIssueState(issue);
                mainHandler.post(() -> notifyIssueState(issue.getId(), state));
            }
        }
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
        notifyIssueState(contentPackage.getId(), toIssueState(contentPackage.getId(), newState));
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
