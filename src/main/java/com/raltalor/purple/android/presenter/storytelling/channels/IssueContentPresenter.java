/*
 * Drives the article screen for the issue with the id issueId. When the kiosk reports an update
 * while a view is attached, it looks up the issue. Based on its IssueState, the paid check and the
 * network, it then loads the stored bundle, starts a download, joins a running one, or shows a
 * paid, outdated or offline message. Download callbacks pass through ContentListener into an
 * RxJava emitter and into the shared stateSubject, which feeds the view's progress. A completed
 * download sets issueVersion before the bundle is read from a FileCache keyed by issue id and
 * version. Subscription errors go to onError, which picks the message and may set loadFailed so a
 * later connectivity change retries through resumeDownload.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import android.support.v4.util.Pair;

import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.mvp.PresenterLifecycle;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DownloadException;
import com.raltalor.purple.android.content.ExtractionException;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.presenter.storytelling.BaseContentPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueContentPresenter extends BaseContentPresenter<ChannelArticleView>
    implements ConnectivityListener, KioskManager.KioskListener {

    private static final Logger logger = LoggerFactory.getLogger(IssueContentPresenter.class);

    private final ContentManager contentManager;
    private final KioskManager kioskManager;
    private final ConnectivityService networkMonitor;
    /**
     * Used below for state lookup, the installed version, listener registration, starting and
     * cancelling downloads and the storage path, and also passed to FileCache.
     */
    private final KioskSettings issueStateProvider;
    private final KioskPurchasesManager issueStorage;
    private final String issueId;

    /**
     * Shared with every ContentListener, which pushes progress into it. The starting value
     * LoadingState.of(false, 0) is replayed to a new subscriber, so the view first receives
     * setProgress(true, 0).
     */
    private final BehaviorSubject<LoadingState> stateSubject = BehaviorSubject.createDefault(LoadingState.of(false, 0));

    /**
     * issue stays null until onKioskUpdated finds it, and issueVersion stays 0 until a load path
     * sets it.
     */
    private ChannelItem issue;
    private int issueVersion;
    /**
     * Marks a failure that a connectivity change should retry. onError sets it for download
     * failures other than a missing file or lack of space. onKioskUpdated sets it for an outdated
     * issue on a non-wifi connection and when offline. It is cleared after a successful issue
     * lookup and when resumeDownload starts a download.
     */
    private boolean loadFailed;

    public IssueContentPresenter(
        String issueId,
        KioskSettings issueStateProvider,
        ContentManager contentManager,
        KioskManager kioskManager,
        ConnectivityService networkMonitor,
        KioskPurchasesManager issueStorage
    ) {
        this.issueId = issueId;
        this.issueStateProvider = issueStateProvider;
        this.contentManager = contentManager;
        this.kioskManager = kioskManager;
        this.networkMonitor = networkMonitor;
        this.issueStorage = issueStorage;
    }

    @Override
    public void restoreState(PresenterLifecycle state) {
        super.restoreState(state);
        // This class adds its network listener here and removes it in onFirstAttach.
        networkMonitor.addListener(this);
    }

    @Override
    public void attachView(ChannelArticleView view) {
        super.attachView(view);
        // Registered after super.attachView. onKioskUpdated still returns early while getView() is
        // null.
        kioskManager.addListener(this);
    }

    @Override
    public void clearView() {
        kioskManager.removeListener(this);
        super.clearView();
    }

    @Override
    protected Observable<ContentBundle> fetchContentBundle() {
        // Deferred so that issue and issueVersion are read at subscription time, after a load path
        // has set them; issue must be non-null by then. Example: a CURRENT issue at version 3
        // yields a FileCache for its id and version 3.
        return Observable.defer(() ->
            Observable.just(
                new FileCache(issueStateProvider, this.issue.getId(), this.issueVersion)
            ).flatMap(
                BundleUtils::loadBundle
            )
        );
    }

    @Override
    protected void onError(Throwable t) {
        // The branches below only choose what the view shows and whether to flag a retry. Every
        // view call is guarded because the view may be gone by the time the error arrives.
        super.onError(t);
        logger.warn("Error loading content bundle: {}", t.getMessage());
        if (t instanceof DownloadException) {
            DownloadException downloadException = (DownloadException) t;
            Throwable cause = downloadException.getCause();
            if (cause instanceof FileNotFoundException) {
                // the local content file is missing
                if (issue != null) {
                    // A missing local file asks the kiosk manager to update this issue at its
                    // known version, and leaves loadFailed unchanged.
                    kioskManager.updateIssue(issue.getId(), issue.getVersion());
                }
                if (view != null) {
                    view.showLoadError();
                }
            } else if (cause instanceof NotEnoughFreeSpaceException) {
                logger.debug("Not enough space to download: {}", cause.toString());
                if (view != null) {
                    view.showNotEnoughSpace();
                }
            } else {
                // Within onError only this branch sets loadFailed. It also covers a
                // DownloadException with no cause, which ContentListener creates when the failure
                // object is not a Throwable.
                loadFailed = true;
                if (view != null) {
                    view.showError();
                }
            }
        } else if (t instanceof ExtractionException) {
            // Extraction failures leave loadFailed unchanged, so they do not trigger a retry on a
            // connectivity change.
            Throwable cause = t.getCause();
            if (cause instanceof NotEnoughFreeSpaceException) {
                logger.debug("Not enough space to extract: {}", cause.toString());
                if (view != null) {
                    view.showNotEnoughSpace();
                }
            } else {
                logger.debug("Error during extraction");
                if (view != null) {
                    view.showError();
                }
            }
        } else if (view != null) {
            view.showError();
        }
    }

    @Override
    public void onFirstAttach() {
        // Drops the network listener added in restoreState before the base first-attach work runs.
        networkMonitor.removeListener(this);
        super.onFirstAttach();
    }

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
        // Retries only with an attached view and a flagged failure. The network type is not
        // checked here, and resumeDownload checks connectivity again.
        if (view != null && loadFailed) {
            resumeDownload();
        }
    }

    @Override
    public void onDisconnected() {
        // a running download fails on its own and is retried on the next connectivity change
    }

    @Override
    public void onKioskUpdated(Kiosk kiosk) {
        // Ignored without a view. Each call re-reads the issue and chooses a load path. It then
        // subscribes the view to stateSubject on the main thread, passing the inverse of isLoading
        // together with the progress to setProgress.
        ChannelArticleView channelArticleView = getView();
        if (channelArticleView == null) {
            return;
        }
        issue = KioskUtils.findIssueById(kiosk, issueId);

        // An issue missing from the kiosk closes the screen, and nothing else in this method runs.
        if (issue == null) {
            logger.warn("Could not find issue with id {}, closing presenter", issueId);
            channelArticleView.closeActivity();
            return;
        }

        // Reset before a path is chosen; the branches below set it again where loading cannot
        // proceed now.
        loadFailed = false;

        IssueState issueState = issueStateProvider.getIssueState(issue);
        logger.debug("bindView -> issueState: {}", issueState);
        switch (issueState) {
            case DOWNLOAD_CANCELLED:
            case DOWNLOAD_FAILED:
            case UNAVAILABLE:
            case OUTDATED:
                // The paid check comes first, so an unpurchased paid issue shows the paid error
                // whatever the network state and never downloads.
                boolean isPaid = issue.isPaid();
                boolean isPurchased = issueStorage.isPurchased(issue);

                if (isPaid && !isPurchased) {
                    channelArticleView.showPaidArticleError();
                } else if (networkMonitor.isConnected()) {
                    // Example: on a connected mobile network, UNAVAILABLE downloads at once.
                    // OUTDATED only shows showOutdatedIssue and sets loadFailed, so the next
                    // connectivity change calls resumeDownload, which downloads whenever the
                    // device is connected.
                    if (networkMonitor.isWifi() || issueState != IssueState.OUTDATED) {
                        startDownload(channelArticleView);
                    } else {
                        loadFailed = true;
                        channelArticleView.showOutdatedIssue();
                    }
                } else {
                    loadFailed = true;
                    // When offline, loads the installed version and keeps loadFailed set, so a
                    // reconnect starts a download.
                    downloadIssue();
                }
                break;
            case DOWNLOAD_QUEUED:
            case DOWNLOADING:
            case POST_PROCESSING:
                // A download is already in progress, so this only listens through
                // createDownloadObservable without starting another one.
                disposables.add(
                    createDownloadObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            new Consumer<Pair<ContentPackage, ContentPackageState>>() {
                                @Override
                                public void accept(Pair<ContentPackage, ContentPackageState> pair) {
                                    ContentPackageState state = pair.second;
                                    if (state == ContentPackageState.DOWNLOAD_COMPLETE) {
                                        // issueVersion must be set before subscribeContentBundle,
                                        // because fetchContentBundle reads it at subscription.
                                        issueVersion = issue.getVersion();
                                        subscribeContentBundle(channelArticleView);
                                    } else if (state == ContentPackageState.DOWNLOAD_CANCELLED) {
                                        resumeDownload();
                                    }
                                }
                            },
                            this::onError
                        )
                );
                break;
            case CURRENT:
                // Already up to date, so the stored bundle at the issue's version is loaded
                // without a download.
                issueVersion = issue.getVersion();
                subscribeContentBundle(channelArticleView);
                break;
        }

        // add progress listener
        disposables.add(
            stateSubject.observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<LoadingState>) loadingState -> channelArticleView.setProgress(!loadingState.isLoading(), loadingState.getProgress()))
        );
    }

    /**
     * Forces a fresh download; does nothing before the issue is found or without a view.
     */
    public void reloadContent() {
        ChannelArticleView channelArticleView = view;
        if (channelArticleView != null && issue != null) {
            startDownload(channelArticleView);
        }
    }

    /**
     * Loads the locally stored version instead of downloading. This is the offline fallback in
     * onKioskUpdated.
     */
    public void downloadIssue() {
        ChannelArticleView channelArticleView = view;
        if (channelArticleView != null && issue != null) {
            // Uses the installed version rather than the kiosk's version, so an outdated but
            // installed issue still opens its older content.
            issueVersion = issueStateProvider.getInstalledVersion(issue);
            subscribeContentBundle(channelArticleView);
        }
    }

    public int getIssueVersion() {
        return issueVersion;
    }

    public void resumeDownload() {
        ChannelArticleView channelArticleView = view;
        if (channelArticleView != null) {
            // loadFailed is cleared only when a download actually starts. When offline the flag
            // stays as it is, so onConnectivityChanged can call back in.
            if (networkMonitor.isConnected()) {
                loadFailed = false;
                startDownload(channelArticleView);
            } else {
                // let's wait until the change listener kicks in
                channelArticleView.showNoConnection();
            }
        }
    }

    private void subscribeContentBundle(ChannelArticleView channelArticleView) {
        // Reads the bundle on an io thread and delivers it to the view on the main thread; errors
        // go to onError.
        disposables.add(
            loadContentBundle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContentBundleConsumer.create(channelArticleView), this::onError)
        );
    }

    /**
     * Listens to a download started elsewhere without starting one. The cancellable runs when the
     * subscription is disposed and also after the emitter completes or fails. It removes the
     * listener and calls cancelDownload for the issue the field holds at that moment.
     */
    private Observable<Pair<ContentPackage, ContentPackageState>> createDownloadObservable() {
        return Observable.create(emitter -> {
            // The listener keeps the issue object from this moment and filters callbacks by its
            // id.
            ContentManagerListener listener = new ContentListener(issue, emitter, stateSubject);
            emitter.setCancellable(() -> {
                issueStateProvider.removeListener(listener);
                issueStateProvider.cancelDownload(issue);
            });
            issueStateProvider.addListener(listener);
        });
    }

    private Observable<Pair<ContentPackage, ContentPackageState>> createCompletionObservable() {
        return Observable.create(emitter -> {
            ContentManagerListener listener = new ContentListener(issue, emitter, stateSubject);
            emitter.setCancellable(() -> {
                issueStateProvider.removeListener(listener);
                issueStateProvider.cancelDownload(issue);
            });
            issueStateProvider.addListener(listener);
            // The listener is registered before startDownload, so state changes reported during or
            // right after the start reach the emitter.
            issueStateProvider.startDownload(issueStateProvider.getCurrentStoragePath(), issue);
        });
    }

    private void startDownload(ChannelArticleView channelArticleView) {
        channelArticleView.dismissSnackbar();
        channelArticleView.showProgress();

        // Runs on an io thread and reacts on the main thread. Completion records the issue version
        // and loads the bundle, a cancellation goes back through resumeDownload, and a failure
        // reaches onError.
        disposables.add(
            createCompletionObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    new Consumer<Pair<ContentPackage, ContentPackageState>>() {
                        @Override
                        public void accept(Pair<ContentPackage, ContentPackageState> pair)
                            throws Exception {
                            ContentPackageState state = pair.second;
                            if (state == ContentPackageState.DOWNLOAD_COMPLETE) {
                                issueVersion = issue.getVersion();
                                subscribeContentBundle(channelArticleView);
                            } else if (state == ContentPackageState.DOWNLOAD_CANCELLED) {
                                resumeDownload();
                            }
                        }
                    },
                    IssueContentPresenter.this::onError
                )
        );
    }


    /**
     * Bridges ContentManagerListener callbacks into the emitter and stateSubject for one issue.
     * Callbacks for packages with another id are ignored.
     */
    private static class ContentListener implements ContentManagerListener {

        private final ChannelItem issue;
        private final ObservableEmitter<Pair<ContentPackage, ContentPackageState>> emitter;
        private final BehaviorSubject<LoadingState> stateSubject;

        public ContentListener(final ChannelItem issue, final ObservableEmitter<Pair<ContentPackage, ContentPackageState>> emitter, final BehaviorSubject<LoadingState> stateSubject) {
            this.issue = issue;
            this.emitter = emitter;
            this.stateSubject = stateSubject;
        }

        @Override
        public void onDownloadProgress(ContentPackage contentPackage, int progress, long size, long readBytes) {
            // Download and post-processing progress both pass through DeviceUtils.scaleProgress,
            // with a different flag, before being published as loading.
            emitProgress(contentPackage, DeviceUtils.scaleProgress(progress, true));
        }

        @Override
        public void onPostProcessingProgress(ContentPackage contentPackage, int progress, long size, long readBytes) {
            emitProgress(contentPackage, DeviceUtils.scaleProgress(progress, false));
        }

        @Override
        public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, final Object error) {
            // DOWNLOAD_POST_PROCESSING publishes LoadingState.of(false, 0), so the view gets
            // setProgress(true, 0). A failure passes the error on if it is a Throwable, and
            // otherwise a new DownloadException. Complete and cancelled each emit one pair and
            // then end the stream; other states emit nothing.
            if (contentPackage.getId().equals(issue.getId())) {
                if (newState == ContentPackageState.DOWNLOAD_POST_PROCESSING) {
                    stateSubject.onNext(LoadingState.of(false, 0));
                } else if (newState == ContentPackageState.DOWNLOAD_FAILED) {
                    emitter.onError(error instanceof Throwable ? (Throwable) error : new DownloadException());
                } else if (newState == ContentPackageState.DOWNLOAD_COMPLETE || newState == ContentPackageState.DOWNLOAD_CANCELLED) {
                    emitter.onNext(Pair.create(contentPackage, newState));
                    emitter.onComplete();
                }
            }
        }

        private void emitProgress(ContentPackage contentPackage, int percentage) {
            if (contentPackage.getId().equals(issue.getId())) {
                stateSubject.onNext(LoadingState.of(true, percentage));
            }
        }
    }

    /**
     * These kiosk sync callbacks are left empty; only onKioskUpdated acts on kiosk events.
     */
    @Override
    public void onKioskSyncStarted() {
        // ignore
    }

    @Override
    public void onKioskSyncError(KioskManager.ErrorType errorType, Exception e, Kiosk kiosk) {
        // ignore
    }

    @Override
    public void onKioskSyncFinished() {
        // ignore
    }

    @Override
    public void onKioskNotAvailable() {
        // ignore
    }

    @Override
    public void onCategorySelectionNeeded() {
        // ignore
    }

    public void onKioskRefreshed() {
        // ignore
    }
}
