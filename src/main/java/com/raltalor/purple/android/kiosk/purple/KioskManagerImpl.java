package com.raltalor.purple.android.kiosk.purple;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.base.k;
import com.google.common.base.p;
import com.google.common.base.r;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlHandlers;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.exception.NoConnectionException;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventSink;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesData;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.categories.Category;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryList;
import com.raltalor.purple.android.kiosk.purple.analytics.events.download.DownloadCancelledEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.download.DownloadFailedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.download.DownloadInProgressEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.download.IssueDownloadCompleteEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.download.PreviewDownloadCompleteEvent;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.KioskMapper;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import io.reactivex.Observable;
import io.reactivex.a_2;
import io.reactivex.d_2;
import io.reactivex.e_2;
import io.reactivex.functions.Function;
import io.reactivex.k_2;
import io.reactivex.z;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.a.f;
import org.apache.commons.io.a.g;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Central kiosk state holder: it keeps the current kiosk, runs syncs, tracks downloads for
 * analytics, filters menu entries and handles the login and logout action URLs.
 */
public class KioskManagerImpl implements KioskManager, AppMenuManager.FilterHandler, ContentManagerListener, ActionUrlHandler {
    private static final Logger log = LoggerFactory.getLogger(KioskManagerImpl.class);
    private final Context context;
    private final AppMenuManager menuController;
    private final ActionUrlManager actionUrlManager;
    private final KioskContext kioskComponents;
    private final KioskSettings kioskStorage;
    private final KioskAPI kioskApi;
    private final KioskSynchronizer kioskPersister;
    private final KioskPurchasesManager kioskRepository;
    private final ConnectivityService connectivity;
    private final EntitlementManager entitlementManager;
    private final ItemRepository appIssueListener;
    private final ByteStore categoryState;
    private final AndroidStatusSource preferences;
    private final KioskConfig appConfig;
    private final KioskFragmentFactory loginIntentFactory;
    private final KioskStore remoteKioskSource;
    private final CategoriesManager categoryRepository;
    private final DialogSource lifecycleEvents;

    private final Set<KioskManager.KioskListener> listeners;
    private final io.reactivex.j.a_2<Kiosk> kioskSubject = io.reactivex.j.a_2.a();
    private final KioskEventSink kioskEventSink;
    private boolean syncInProgress;
    private KioskManager.CategorySelectionStatus categorySelectionStatus;

    /**
     * This instance registers itself for content state changes, menu filtering and action URLs, so
     * those callbacks can arrive as soon as construction ends.
     */
    public KioskManagerImpl(
            Application context,
            KioskContext kioskComponents,
            AppMenuManager applicationMenuController,
            KioskSettings kioskStorage,
            ConnectivityService connectivity,
            ByteStore categoryState,
            KioskAPI kioskApi,
            KioskSynchronizer kioskPersister,
            KioskPurchasesManager kioskRepository,
            AndroidStatusSource preferences,
            KioskConfig appConfig,
            EntitlementManager entitlementManager,
            ActionUrlManager actionUrlManager,
            ItemRepository appIssueListener,
            KioskFragmentFactory loginIntentFactory,
            KioskStore remoteKioskSource,
            CategoriesManager categoryRepository,
            DialogSource lifecycleEvents) {

        this.context = context;
        this.kioskComponents = kioskComponents;
        this.menuController = applicationMenuController;
        this.kioskStorage = kioskStorage;
        this.kioskApi = kioskApi;
        this.actionUrlManager = actionUrlManager;
        this.connectivity = connectivity;
        this.entitlementManager = entitlementManager;
        this.categoryState = categoryState;
        this.kioskPersister = kioskPersister;
        this.kioskRepository = kioskRepository;
        this.preferences = preferences;
        this.appConfig = appConfig;
        this.appIssueListener = appIssueListener;
        this.loginIntentFactory = loginIntentFactory;
        this.remoteKioskSource = remoteKioskSource;
        this.categoryRepository = categoryRepository;
        this.lifecycleEvents = lifecycleEvents;
        this.listeners = new CopyOnWriteArraySet<>();
        this.kioskStorage.addContentManagerListener(this);

        applicationMenuController.setFilterHandler(this);
        actionUrlManager.addActionUrlHandler(this);

        this.kioskEventSink = this.kioskComponents.getEventSink();
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error) {
        // Packages whose issue id isn't in the current kiosk are ignored, and so are all their
        // state changes.
        String id = IssueUrlUtils.extractIssueId(contentPackage.getId());
        ChannelItem item = KioskUtils.findItemById(kioskSubject.b(), id);
        if (item != null) {
            switch (newState) {
                case DOWNLOAD_IN_PROGRESS:
                    // Every analytics event is optional; without an event sink the state change is
                    // only observed, never tracked.
                    if (kioskEventSink != null) {
                        kioskEventSink.track(new DownloadInProgressEvent(item));
                    }
                    break;
                case DOWNLOAD_CANCELLED:
                    if (kioskEventSink != null) {
                        kioskEventSink.track(new DownloadCancelledEvent(item));
                    }
                    break;
                case DOWNLOAD_FAILED:
                    if (kioskEventSink != null) {
                        kioskEventSink.track(new DownloadFailedEvent(item));
                    }
                    break;
                case DOWNLOAD_COMPLETE:
                    // A finished preview download is tracked against its parent issue, not the
                    // preview item.
                    if (item instanceof PreviewIssue) {
                        Issue issue = ((PreviewIssue) item).getIssue();
                        if (kioskEventSink != null) {
                            kioskEventSink.track(new PreviewDownloadCompleteEvent(issue));
                        }
                    } else if (item instanceof Issue) {
                        Issue issue = (Issue) item;
                        if (kioskEventSink != null) {
                            kioskEventSink.track(new IssueDownloadCompleteEvent(issue));
                        }
                        // the preview is no longer needed once the full issue is downloaded
                        PreviewIssue previewIssue = issue.getPreview();
                        if (previewIssue != null) {
                            deleteIssueContent(previewIssue).d();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only entries matching the subscriptions URL can be hidden; every other entry stays visible.
     */
    @Override
    public boolean shouldHide(AppMenuEntry item) {
        boolean result = false;
        String url = item.getUrl();
        if (SUBSCRIPTIONS_URL_PATTERN.matcher(url).matches()) {
            boolean isSingleIssueApp = appConfig.getAppType() == AppType.SINGLE_ISSUE;
            boolean isStorefrontAvailable = appConfig.isCouponsEnabled() || appConfig.isPrintSubscriptionEnabled();
            boolean isEntitlementSubscriptionsAvailable = appConfig.isEntitlementEnabled() && !appConfig.isSubscriptionsEntitlementHidden();
            // Hidden subscriptions don't count as available.
            List<Subscription> subscriptions = remoteKioskSource.observeDetails().filter(sub -> !sub.isHidden()).toList().a();
            // For example, a kiosk app with coupons and print subscriptions off, no visible
            // subscriptions and entitlement off hides the entry; turning any one of them on shows
            // it again, and a single issue app always hides it.
            result = isSingleIssueApp || ((!isStorefrontAvailable && subscriptions.isEmpty()) && !isEntitlementSubscriptionsAvailable);
        }
        return result;
    }

    /**
     * Returns true only for login and logout URLs, so other handlers get every other URL.
     */
    @Override
    @SuppressLint("CheckResult")
    public boolean handleActionUrl(ActionUrl actionUrl) {
        log.warn("handleActionUrl[actionUrl={}]", actionUrl);
        Uri uri = actionUrl.getUri();
        String action = uri.toString();
        if (LOGIN_URL_PATTERN.matcher(action).matches()) {
            String loginName = uri.getQueryParameter("login_name");
            String loginToken = uri.getQueryParameter("token");
            String subscriptions = uri.getQueryParameter("roles");
            String onSuccessUrl = uri.getQueryParameter("success_url");
            // An empty login name leaves the stored one in place, but the token is always
            // overwritten, even with null.
            if (!TextUtils.isEmpty(loginName)) {
                entitlementManager.setLoginName(loginName);
            }
            entitlementManager.setLoginToken(loginToken, loginName);
            MenuContentHost menuContentHost = kioskComponents.getMenuContentHost();
            if (menuContentHost != null) {
                // The comma-separated roles are split, with empty parts dropped, before they
                // become menu items.
                Iterable<String> iterable = p.a(",").a().b((CharSequence) subscriptions);
                menuContentHost.setMenuItems(iterable);
            }
            syncKiosk()
                    .subscribeOn(io.reactivex.i.a_2.b())
                    .observeOn(io.reactivex.a.b.a_2.a())
                    .subscribe(event -> {
                        boolean loggedIn = entitlementManager.isLoggedIn();
                        // The success URL is followed only once a synced kiosk is available and
                        // the user is still logged in after it.
                        if (event.getState() == KioskSyncEvent.SyncState.KIOSK_AVAILABLE && loggedIn) {
                            actionUrlManager.handleActionUrl(onSuccessUrl);
                        } else {
                            log.warn("Not logged in anymore after kiosk sync - login information was not correct");
                        }
                    }, error -> log.warn("Error during kiosk sync", error));
            return true;
        }
        if (LOGOUT_URL_PATTERN.matcher(action).matches()) {
            final String onSuccessUrl = uri.getQueryParameter("success_url");
            // Logout, purchase clearing and issue deletion run one after another on a background
            // thread.
            a_2.a(() -> {
                entitlementManager.logout()
                        .onErrorResumeNext(error -> {
                            return Observable.empty();
                        })
                        .blockingSubscribe();
                kioskRepository.clearPurchases();
                deleteUnusedIssues().a((Function<Throwable, e_2>) error -> a_2.a())
                        .e().blockingSubscribe();
            }).b(io.reactivex.i.a_2.b()).a(io.reactivex.a.b.a_2.a()).a(() -> navigateAfterLogout(onSuccessUrl), error -> {
                // Navigation happens after an error too, so the user always leaves the logout
                // page.
                log.warn("Error during logout: {}", error);
                navigateAfterLogout(onSuccessUrl);
            });
            return true;
        }
        return false;
    }

    /**
     * Resolves category selection first; while a category must be chosen, no kiosk is loaded or
     * synced.
     */
    @SuppressLint("CheckResult")
    public void startObserving() {
        resolveCategorySelectionStatus()
                .c(categorySelectionStatus -> {
                    log.debug("categorySelectionStatus={}", categorySelectionStatus);
                    this.categorySelectionStatus = categorySelectionStatus;
                    switch (categorySelectionStatus) {
                        case NEEDED:
                            return a_2.a().a(io.reactivex.a.b.a_2.a()).b(this::notifyCategorySelectionNeeded);
                        default:
                            // A stored last sync time means a kiosk was saved before and can be
                            // shown right away without waiting for the network.
                            boolean kioskAvailable = preferences.get("PURPLE_KIOSK_LAST_SYNC", -1L) != -1L;
                            if (kioskAvailable) {
                                return remoteKioskSource.loadKiosk()
                                        .b(io.reactivex.i.a_2.b())
                                        .a(kiosk -> {
                                            log.debug("doOnSuccess with kiosk -> {}", kiosk);
                                            // Purchases are synced and the kiosk is stored on the
                                            // background thread; only publishing happens on the
                                            // main thread.
                                            kioskRepository.syncPurchases(kiosk).e().blockingSubscribe();
                                            kioskStorage.setKiosk(kiosk);
                                        }).a(io.reactivex.a.b.a_2.a()).a(kiosk -> {
                                            publishKiosk(kiosk);
                                            // The stored kiosk is shown first, and a refresh is
                                            // started only when it is older than the allowed age.
                                            if (isKioskOutdated()) {
                                                updateKiosk();
                                            }
                                        })
                                        .b();

                            }
                            // With no sync on record there is nothing to show, so a full sync
                            // starts at once.
                            return a_2.a().b((io.reactivex.d.a_2) this::updateKiosk);
                    }
                }).b(io.reactivex.i.a_2.b())
                .c(() -> log.debug("Kiosk loaded"));
        lifecycleEvents.observeEvents().subscribe(event -> {
                    // Resume checks are skipped while category selection is needed, since a sync
                    // without a category has nothing to filter by.
                    if (categorySelectionStatus != CategorySelectionStatus.NEEDED) {
                        if (event instanceof AppLifecycleEvent.Resumed) {
                            log.debug("appLifecycleEvent -> Resumed -> check for kiosk update");
                            if (isKioskOutdated()) {
                                log.debug("appLifecycleEvent -> Resumed -> trigger kiosk update");
                                updateKiosk();
                            }
                        }
                    }
                }, error -> log.warn("Error handling app lifecycle event: {}", error.getMessage(), error));
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    public void onContentPackage(ContentPackage contentPackage) {
        kioskStorage.addContentPackage(contentPackage);
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int progress, long packageSize, long downloadedBytes) {
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int progress, long packageSize, long processedBytes) {
    }

    @Override
    public void updateIssue(String issueIdentifier, int remainingDuration) {
        kioskStorage.updateIssue(issueIdentifier, remainingDuration);
    }

    /**
     * Fire and forget; all reactions to the sync happen inside the side effects of syncKiosk, so
     * no subscriber logic is needed.
     */
    @Override
    public void updateKiosk() {
        log.debug("updateKiosk");
        syncKiosk()
                .subscribeOn(io.reactivex.i.a_2.b())
                .observeOn(io.reactivex.a.b.a_2.a())
                .subscribe();
    }

    /**
     * Emits STARTED, KIOSK_AVAILABLE, FINISHED, or ERROR events; listeners are notified on the
     * main thread as each event passes.
     */
    public Observable<KioskSyncEvent> syncKiosk() {
        // Deferred so connectivity, the last sync time and syncInProgress are read at subscription
        // time, not when the observable is built.
        return Observable.defer(() -> {
            // A missing last sync time reads as 0 and means no kiosk was ever stored.
            final boolean noLocalKioskAvailable = preferences.get("PURPLE_KIOSK_LAST_SYNC", 0L) == 0L;
            if (connectivity.isConnected()) {
                // A second sync while one is running completes at once with no events.
                if (!syncInProgress) {
                    final boolean firstSync = noLocalKioskAvailable;
                    return Observable.<KioskSyncEvent>create(emitter -> {
                        try {
                            log.debug("Kiosk update started");
                            // Set on the worker thread and reset on the main thread when FINISHED
                            // or ERROR arrives.
                            syncInProgress = true;
                            String appTypeString = context.getResources().getString(AppResources.string.app_type);
                            // Single issue apps don't report the sync start to the kiosk settings.
                            if (!AppType.SINGLE_ISSUE.equals(AppType.fromString(appTypeString))) {
                                kioskStorage.onSyncStarted();
                            }
                            if (!emitter.isDisposed()) {
                                emitter.a(KioskSyncEvent.started());
                            }
                            Map<String, String> queryParams = buildKioskParams();
                            Response<KioskDto> response = kioskApi.getKiosk(queryParams).execute();
                            if (response.isSuccessful()) {
                                Kiosk kiosk = KioskMapper.map(response.body());
                                KioskUtils.prepare(kiosk);
                                // Purchases must be synced before the kiosk is stored and
                                // published so access checks use the new kiosk.
                                kioskRepository.syncPurchases(kiosk).b();
                                kioskStorage.setKiosk(kiosk);
                                // Old directory content is migrated only on the first sync, when
                                // no kiosk was stored before.
                                if (firstSync) {
                                    cleanupOldIssueFiles(kiosk).b();
                                }
                                emitter.a(KioskSyncEvent.kioskAvailable(kiosk));
                                // Content of items the synchronizer reports as removed is deleted
                                // before FINISHED is emitted.
                                kioskPersister.sync(kiosk)
                                        .flatMap(result -> Observable.fromIterable(result.getRemovedItems()))
                                        .flatMapCompletable(this::deleteIssueContent)
                                        .b();
                                emitter.a(KioskSyncEvent.finished());
                                emitter.a();
                                log.debug("Kiosk update finished: success");
                            } else {
                                Exception e = new Exception(String.format("Could not load remoteKiosk: %s", response.code()));
                                emitter.a(KioskSyncEvent.error(ErrorType.OTHER, e));
                                emitter.a();
                                log.debug("Kiosk update finished: failed: {}", e.getMessage());
                            }
                        } catch (Exception e) {
                            log.debug("Kiosk update finished: error: {}", e.getMessage());
                            emitter.a(KioskSyncEvent.error(ErrorType.OTHER, e));
                            emitter.a();
                        }
                    }).observeOn(io.reactivex.a.b.a_2.a()).doOnNext(event -> {
                        switch (event.getState()) {
                            case STARTED:
                                notifyKioskSyncStarted();
                                break;
                            case KIOSK_AVAILABLE:
                                publishKiosk(event.getKiosk());
                                break;
                            case ERROR:
                                // No sync time is recorded on error, so the kiosk stays outdated
                                // and the next resume retries.
                                syncInProgress = false;
                                notifyKioskSyncError(event.getErrorType(), event.getException());
                                break;
                            case FINISHED:
                                // The last sync time is written only here, which is what makes
                                // isKioskOutdated false after a successful sync.
                                preferences.put("PURPLE_KIOSK_LAST_SYNC", System.currentTimeMillis());
                                syncInProgress = false;
                                notifyKioskSyncFinished();
                                if (categorySelectionStatus != null && categorySelectionStatus == CategorySelectionStatus.NEEDED) {
                                    notifyCategorySelectionNeeded();
                                }
                                break;
                            default:
                                break;
                        }
                    });
                }
                return Observable.empty();
            }
            // Offline without a stored kiosk is an error; offline with one counts as a finished
            // sync on the stored data.
            if (noLocalKioskAvailable) {
                Exception e = new Exception("No kiosk available and not online");
                return Observable.just(KioskSyncEvent.error(ErrorType.NO_CONNECTION, e))
                        .observeOn(io.reactivex.a.b.a_2.a())
                        .doOnNext(event -> notifyKioskSyncError(event.getErrorType(), event.getException()));
            }
            return Observable.just(KioskSyncEvent.finished()).observeOn(io.reactivex.a.b.a_2.a())
                    .doOnNext(event -> {
                        notifyKioskSyncFinished();
                        menuController.refresh();
                    });
        });
    }

    /**
     * True when the last sync is older than kiosk_sync_max_age_minutes, and always true if no sync
     * was ever recorded.
     */
    public boolean isKioskOutdated() {
        long lastSyncMillis = preferences.get("PURPLE_KIOSK_LAST_SYNC", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        int syncMaxAgeMinutes = context.getResources().getInteger(AppResources.integer.kiosk_sync_max_age_minutes);
        long syncMaxAgeMillis = TimeUnit.MINUTES.toMillis(syncMaxAgeMinutes);
        // For example, last sync at 1,000,000 ms and a max age of 30 minutes (1,800,000 ms) become
        // outdated once now exceeds 2,800,000 ms; at exactly that time it is still current.
        return lastSyncMillis < currentTimeMillis - syncMaxAgeMillis;
    }

    @Override
    public Observable<Kiosk> getKiosk() {
        // Only the first kiosk is delivered; kioskUpdates delivers every later one too.
        return kioskSubject.hide().take(1L);
    }

    public Observable<Kiosk> kioskUpdates() {
        return kioskSubject.hide();
    }

    @Override
    public Observable<Issue> getIssue(String issueId) {
        return getKiosk().subscribeOn(io.reactivex.i.a_2.b())
                .map(kiosk -> k.c(KioskUtils.findItemById(kiosk, issueId)))
                .filter(k::b)
                .map(k::c)
                .filter(item -> item instanceof Issue)
                .map(item -> (Issue) item)
                .observeOn(io.reactivex.a.b.a_2.a());
    }

    @Override
    public Observable<ChannelItem> getChannelItem(String itemId) {
        return getKiosk().subscribeOn(io.reactivex.i.a_2.b())
                .map(kiosk -> k.c(KioskUtils.findItemById(kiosk, itemId)))
                .filter(k::b)
                .map(k::c)
                .observeOn(io.reactivex.a.b.a_2.a());
    }

    @Override
    public void addListener(KioskManager.KioskListener l) {
        listeners.add(l);
        // A new listener is told the current state at once, so it doesn't wait for the next
        // change.
        notifyListener(l);
    }

    @Override
    public void removeListener(KioskManager.KioskListener l) {
        listeners.remove(l);
    }

    @Override
    public boolean handleActionUrl(Uri parameterUri) {
        return ActionUrlHandlers.handleUri(this, parameterUri);
    }

    /**
     * Deletes the full issue and then its preview.
     */
    public a_2 deleteIssue(Issue issue) {
        return deleteIssueContent(issue).b(deleteIssueContent(issue.getPreview()));
    }

    /**
     * The stored tags become the tags parameter of every later kiosk request.
     */
    public void selectCategory(String identifier, String tags) {
        preferences.put(AppResources.string.pref_kiosk_selected_category_identifier, identifier);
        preferences.put(AppResources.string.pref_kiosk_selected_category_tags, tags);
        this.categorySelectionStatus = CategorySelectionStatus.DONE;
        // Listeners are told the kiosk is unavailable, and downloadFilteredIssues ends with a new
        // sync for the chosen category.
        notifyCategoryChanged();
        downloadFilteredIssues();
    }

    public KioskManager.CategorySelectionStatus getCategorySelectionStatus() {
        return categorySelectionStatus;
    }

    /**
     * Removes stored content of every issue the user has no access to, as after a logout.
     */
    public a_2 deleteUnusedIssues() {
        return a_2.a((Callable<e_2>) () ->
                a_2.a((d_2) emitter -> {
                    Kiosk kiosk = kioskSubject.b();
                    if (kiosk != null) {
                        for (Publication publication : kiosk.getPublications()) {
                            for (Issue issue : publication.getIssues()) {
                                if (!kioskRepository.hasAccess(issue)) {
                                    kioskStorage.deleteContent(issue).b();
                                    String id = issue.getId();
                                    if (appIssueListener != null) {
                                        appIssueListener.hasItem(id);
                                    }
                                    if (categoryState != null) {
                                        categoryState.remove(id);
                                        // The category state is cleared completely only when its
                                        // latest change names the issue just deleted.
                                        k<String> changes = categoryState.observeChanges().a();
                                        if (changes.b()) {
                                            if (id != null && changes.c().equals(id)) {
                                                categoryState.clear().d();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    emitter.a();
                }));
    }

    /**
     * Combines a lookup in the loaded kiosk with a server fetch for the single entity; the local
     * source comes first.
     */
    public k_2<ChannelItem> findKioskItemById(String itemId) {
        return k_2.a(
                getKiosk().map(kiosk -> k.c(KioskUtils.findItemById(kiosk, itemId)))
                        .filter(k::b)
                        .map(k::c)
                        .firstElement(),
                fetchIssue(itemId)
        ).f();
    }

    public k_2<ChannelItem> findKioskItemByTag(String tag) {
        return k_2.a(
                getKiosk().map(kiosk -> k.c(KioskUtils.findItemByTag(kiosk, tag)))
                        .filter(k::b)
                        .map(k::c)
                        .firstElement(),
                fetchIssueByTag(tag)
        ).f();
    }

    public k_2<ChannelItem> findKioskItemByName(String name) {
        return k_2.a(
                getKiosk().map(kiosk -> k.c(KioskUtils.findItemByName(kiosk, name)))
                        .filter(k::b)
                        .map(k::c)
                        .firstElement(),
                fetchItem(name)
        ).f();
    }

    private k_2<ChannelItem> fetchIssue(String id) {
        return fetchKioskItem(
                () -> {
                    Map<String, String> kioskParams = buildKioskParams();
                    kioskParams.put("entityId", id);
                    return kioskParams;
                },
                kiosk -> KioskUtils.findItemById(kiosk, id)
        );
    }

    private k_2<ChannelItem> fetchIssueByTag(String tag) {
        return fetchKioskItem(
                () -> {
                    Map<String, String> kioskParams = buildKioskParams();
                    // The tag is sent in the same entityId parameter that an id uses.
                    kioskParams.put("entityId", tag);
                    return kioskParams;
                },
                kiosk -> KioskUtils.findItemByTag(kiosk, tag)
        );
    }

    private k_2<ChannelItem> fetchItem(String name) {
        return fetchKioskItem(
                () -> {
                    Map<String, String> kioskParams = buildKioskParams();
                    // The name is sent in the same entityId parameter that an id uses.
                    kioskParams.put("entityId", name);
                    return kioskParams;
                },
                kiosk -> KioskUtils.findItemByName(kiosk, name)
        );
    }

    /**
     * Completes empty when the request fails, the body is missing or the item isn't in the
     * response, and fails with NoConnectionException when offline.
     */
    private k_2<ChannelItem> fetchKioskItem(r<Map<String, String>> kioskParams, Function<Kiosk, ChannelItem> defaultItemExtractor) {
        return k_2.a((io.reactivex.n<ChannelItem>) emitter -> {
            if (connectivity.isConnected()) {
                // The parameters are built only after the online check, so the selected tags are
                // read at request time.
                Map<String, String> queryParams = kioskParams.a();
                Response<KioskDto> response = kioskApi.getKiosk(queryParams).execute();
                if (response.isSuccessful()) {
                    KioskDto kioskDto = response.body();
                    if (kioskDto != null) {
                        Kiosk kiosk = KioskMapper.map(kioskDto);
                        if (kiosk == null) {
                            throw new AssertionError();
                        }
                        KioskUtils.prepare(kiosk);
                        ChannelItem item = defaultItemExtractor.apply(kiosk);
                        if (item != null) {
                            log.debug("Kiosk request succeeded with issue {}", item);
                            // The response holds only part of the kiosk, so publications are
                            // persisted and the complete kiosk is reloaded from the store before
                            // it is published.
                            kioskPersister.syncPublications(kiosk);
                            Kiosk completeKiosk = remoteKioskSource.loadKiosk().a();
                            kioskRepository.syncPurchases(completeKiosk).e().blockingSubscribe();
                            kioskStorage.setKiosk(completeKiosk);
                            publishKiosk(completeKiosk);
                            emitter.a(item);
                        } else {
                            log.warn("Kiosk request succeeded but contained no issues");
                            emitter.a();
                        }
                    } else {
                        log.warn("Kiosk request succeeded but contained no kiosk");
                        emitter.a();
                    }
                } else {
                    log.warn("Kiosk request failed with code {}", response.code());
                    emitter.a();
                }
            } else {
                emitter.a(new NoConnectionException());
            }
        });
    }

    /**
     * The new kiosk is handed to the subject before listeners are notified and the menu is
     * refreshed.
     */
    private void publishKiosk(Kiosk kiosk) {
        kioskSubject.onNext(kiosk);
        notifyKioskUpdated();
        menuController.refresh();
    }

    /**
     * Forced login at app start takes priority over the success URL; listeners are notified in
     * both cases.
     */
    private void navigateAfterLogout(String onSuccessUrl) {
        boolean autoLoginEnabled = appConfig.isEntitlementAppStartForcedLoginEnabled();
        if (appConfig.isEntitlementAppStartLoginEnabled() && autoLoginEnabled) {
            kioskComponents.showFragment(loginIntentFactory.createLoginFragment(LoginMode.APP_START_LOGIN));
        } else if (!TextUtils.isEmpty(onSuccessUrl)) {
            actionUrlManager.handleActionUrl(onSuccessUrl);
        }
        notifyKioskUpdated();
    }

    /**
     * A new mutable map is returned each time so callers can add entityId without affecting other
     * requests.
     */
    private Map<String, String> buildKioskParams() {
        Map<String, String> queryParams = new HashMap<>();
        if (appConfig.isCategoriesEnabled()) {
            String tags = preferences.get(AppResources.string.pref_kiosk_selected_category_tags, null);
            if (tags != null) {
                queryParams.put("tags", tags);
            }
        }
        return queryParams;
    }

    private void notifyListener(KioskListener listener) {
        // Category selection takes priority over kiosk state; a running sync is reported after the
        // kiosk it will replace.
        if (categorySelectionStatus == KioskManager.CategorySelectionStatus.NEEDED) {
            listener.onCategorySelectionNeeded();
        } else if (kioskSubject.b() == null) {
            listener.onKioskNotAvailable();
        } else {
            if (syncInProgress) {
                listener.onKioskUpdated(kioskSubject.b());
                listener.onKioskSyncStarted();
            } else {
                listener.onKioskUpdated(kioskSubject.b());
            }
        }
    }

    /**
     * Bookkeeping runs only after the content is deleted; for a null item only the storage
     * deletion runs.
     */
    private a_2 deleteIssueContent(ChannelItem item) {
        return kioskStorage.deleteContent(item)
                .b(() -> {
                    if (item != null) {
                        String id = item.getId();
                        if (categoryState != null) {
                            categoryState.remove(id);
                            k<String> changes = categoryState.observeChanges().a();
                            if (changes.b()) {
                                if (id != null && changes.c().equals(id)) {
                                    categoryState.clear().d();
                                }
                            }
                        }
                        if (appIssueListener != null) {
                            appIssueListener.hasItem(id);
                        }
                    }
                });
    }

    /**
     * Categories apply only to kiosk apps with the feature enabled; otherwise any stored selection
     * is removed.
     */
    private z<CategorySelectionStatus> resolveCategorySelectionStatus() {
        return z.a(() -> {
            boolean isCategoriesEnabled = appConfig.isCategoriesEnabled();
            AppType appType = appConfig.getAppType();
            boolean appTypeHasCategories = appType == AppType.KIOSK;
            if (isCategoriesEnabled && appTypeHasCategories) {
                CategoriesData categoriesData = categoryRepository.getCategories().a();
                CategoryList categoryList = categoriesData.getCategoryList();
                boolean availableCategories = categoryList != null && !categoryList.getCategories().isEmpty();
                if (availableCategories) {
                    String selectedCategoryId = preferences.get(AppResources.string.pref_kiosk_selected_category_identifier, null);
                    boolean categorySelected = selectedCategoryId != null;
                    if (categorySelected) {
                        Category category = categoryList.findCategory(selectedCategoryId);
                        // A stored category no longer offered is dropped, and the user must choose
                        // again.
                        if (category == null) {
                            preferences.remove(AppResources.string.pref_kiosk_selected_category_identifier);
                            preferences.remove(AppResources.string.pref_kiosk_selected_category_tags);
                            return z.a(CategorySelectionStatus.NEEDED);
                        }
                        // The tags are refreshed from the current category so requests use its
                        // present tags rather than the stored ones.
                        preferences.put(AppResources.string.pref_kiosk_selected_category_tags, category.getTags());
                        return z.a(CategorySelectionStatus.NOT_NEEDED);
                    }
                    return z.a(CategorySelectionStatus.NEEDED);
                }
                // An empty list clears the selection only when it loaded without error, so a
                // failed load keeps the previous choice.
                if (categoriesData.getError() == null) {
                    preferences.remove(AppResources.string.pref_kiosk_selected_category_identifier);
                    preferences.remove(AppResources.string.pref_kiosk_selected_category_tags);
                }
                return z.a(CategorySelectionStatus.NOT_NEEDED);
            }
            preferences.remove(AppResources.string.pref_kiosk_selected_category_identifier);
            preferences.remove(AppResources.string.pref_kiosk_selected_category_tags);
            return z.a(CategorySelectionStatus.NOT_NEEDED);
        });
    }

    /**
     * Each listener is called in its own try block so one failing listener doesn't stop the rest.
     */
    private void notifyKioskSyncStarted() {
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                try {
                    l.onKioskSyncStarted();
                } catch (Exception e) {
                    log.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyKioskSyncFinished() {
        log.debug("notifyKioskSyncFinished");
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                try {
                    l.onKioskSyncFinished();
                } catch (Exception e) {
                    log.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyKioskSyncError(ErrorType errorType, Exception e) {
        Kiosk currentKiosk = kioskSubject.b();
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                l.onKioskSyncError(errorType, e, currentKiosk);
            }
        }
    }

    /**
     * Listeners are told the kiosk is unavailable after a category change.
     */
    private void notifyCategoryChanged() {
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                try {
                    l.onKioskNotAvailable();
                } catch (Exception e) {
                    log.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyKioskUpdated() {
        Kiosk currentKiosk = kioskSubject.b();
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                try {
                    l.onKioskUpdated(currentKiosk);
                } catch (Exception e) {
                    log.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyCategorySelectionNeeded() {
        log.debug("notifyCategorySelectionNeeded");
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                try {
                    l.onCategorySelectionNeeded();
                } catch (Exception e) {
                    log.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    // Migrates still valid issue content from the old directory layout and removes the old directories.
    private a_2 cleanupOldIssueFiles(Kiosk kiosk) {
        return a_2.a((d_2) emitter -> {
            try {
                SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

                g contentDirectoryFilter = f.a();
                g prefilter = f.a(
                        f.a(
                                f.a("content")
                        ),
                        f.a(
                                f.a("bookmarks")
                        )
                );
                g issuesDirectoryFilter = f.a(contentDirectoryFilter, prefilter);

                File externalFilesDir = context.getExternalFilesDir(null);
                File[] dirs = externalFilesDir != null ? externalFilesDir.listFiles((FileFilter) issuesDirectoryFilter) : null;
                if (dirs != null) {
                    for (File contentDirectory : dirs) {
                        File[] issueDirs = contentDirectory.listFiles((FileFilter) f.a());
                        if (issueDirs != null) {
                            for (File issueContentDir : issueDirs) {
                                String id = issueContentDir.getName();
                                ChannelItem item = KioskUtils.findItemById(kiosk, id);
                                boolean hasCompatibleContent = item != null;
                                // For issue id "abc" the stored version is read from
                                // "abc_version"; a missing key gives -1.
                                int version = pm.getInt(versionKey(id), -1);
                                // The && short-circuits, so getVersion is never called when no
                                // item matched.
                                hasCompatibleContent = hasCompatibleContent && version == item.getVersion();
                                boolean hasContent = issueContentDir.list().length > 0;
                                if (hasCompatibleContent && hasContent) {
                                    log.debug("Migrate old issue content");
                                    kioskStorage.migrateContent(item, issueContentDir);
                                }
                                // Each old issue directory is deleted whether or not its content
                                // was migrated; a failed delete is only logged.
                                log.debug("Delete old issue directory: {}", issueContentDir);
                                if (!org.apache.commons.io.b_2.b(issueContentDir)) {
                                    log.warn("Could not delete directory: {}", issueContentDir);
                                }
                            }
                            // The parent content directory is removed once all its issue
                            // directories were handled.
                            if (!org.apache.commons.io.b_2.b(contentDirectory)) {
                                log.warn("Could not delete directory: {}", contentDirectory);
                            }
                        }
                    }
                }
                emitter.a();
            } catch (Exception ex) {
                emitter.a(ex);
            }
        });
    }

    private String versionKey(String id) {
        return id.concat("_version");
    }

    /**
     * Deletes stored content of every issue that has content, then starts a sync when all
     * deletions are done.
     */
    private void downloadFilteredIssues() {
        Kiosk kiosk = kioskSubject.b();
        (kiosk != null ? Observable.fromIterable(kiosk.getPublications()) : Observable.<Publication>empty())
                .flatMap(publication -> Observable.fromIterable(publication.getIssues()))
                .filter(ChannelItem::hasContent)
                .flatMap(issue -> deleteIssue(issue).b(Observable.just(issue)))
                .subscribeOn(io.reactivex.i.a_2.b())
                .observeOn(io.reactivex.a.b.a_2.a())
                .subscribe(
                        issue -> { },
                        error -> log.error("onError[e={}]", error),
                        this::updateKiosk
                );
    }
}
