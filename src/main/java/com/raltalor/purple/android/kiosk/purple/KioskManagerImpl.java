/*
 * Coordinates the kiosk catalogue for the app. It fetches the kiosk from the network and stores
 * it, and it emits the latest one to reactive subscribers and to registered listeners. It also
 * handles kiosk action URLs, turns download state changes into analytics events, and decides
 * whether the user must first pick a category. startObserving is meant to be called once at
 * startup. It resolves the category status, publishes any locally stored kiosk and triggers
 * syncKiosk when needed. syncKiosk is the central pipeline: it runs the network work on an io
 * thread and applies each resulting event to listeners on the main thread. The shared state is
 * kioskSubject, which holds the current kiosk, together with syncInProgress,
 * categorySelectionStatus and the PURPLE_KIOSK_LAST_SYNC preference.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlHandlers;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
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
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.channels.ChannelPagerFragment;
import com.raltalor.purple.android.kiosk.purple.categories.Category;
import com.raltalor.purple.android.kiosk.purple.categories.Categories;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesResult;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragment;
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

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * One instance acts as kiosk manager, app menu filter, content download listener and action URL
 * handler. The constructor registers it with each of those sources, so its callbacks can arrive as
 * soon as construction ends.
 */
public class KioskManagerImpl implements KioskManager, AppMenuManager.FilterHandler, ContentManagerListener, ActionUrlHandler {
    private static final Logger log = LoggerFactory.getLogger(KioskManagerImpl.class);
    private static final Pattern LOGIN_URL_PATTERN = Pattern.compile("purple://kiosk/entitlement/login(\\?.*)?");
    private static final Pattern LOGOUT_URL_PATTERN = Pattern.compile("purple://kiosk/entitlement/logout(\\?.*)?");
    private static final Pattern SUBSCRIPTIONS_URL_PATTERN = Pattern.compile("purple://kiosk/subscriptions/open(\\?.*)?");
    private static final Pattern HOME_URL_PATTERN = Pattern.compile("purple://app/home/open(\\?.*)?");
    private static final Pattern KIOSK_URL_PATTERN = Pattern.compile("purple://kiosk/open(\\?.*)?");
    private static final Pattern FEED_URL_PATTERN = Pattern.compile("purple://kiosk/feed/open(\\?.*)?");
    private static final Pattern PURCHASE_URL_PATTERN = Pattern.compile("purple://kiosk/issue/([^/?#]+)/purchase(\\?.*)?");
    private static final Pattern PUBLICATION_URL_PATTERN = Pattern.compile("purple://kiosk/publication/([^/?#]+)/open(\\?.*)?");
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

    /**
     * Copy-on-write set, so listeners can be added or removed while a notify loop runs on another
     * thread.
     */
    private final Set<KioskManager.KioskListener> listeners;
    /**
     * Holds the most recently published kiosk. It stays empty until publishKiosk first runs, and
     * getValue() returns null until then.
     */
    private final BehaviorSubject<Kiosk> kioskSubject = BehaviorSubject.create();
    /**
     * Analytics sink taken from kioskComponents once in the constructor. It may be null, so every
     * use checks for it.
     */
    private final com.raltalor.purple.android.kiosk.KioskListener kioskEventSink;
    /**
     * Set only through tryStartSync and cleared on the main thread when a sync ends with ERROR or
     * FINISHED. It is volatile so isSyncInProgress and notifyListener see the latest value from
     * any thread.
     */
    private volatile boolean syncInProgress;
    /**
     * Null until startObserving has resolved the category status. Code that compares it against
     * NEEDED treats null as "not needed".
     */
    private KioskManager.CategorySelectionStatus categorySelectionStatus;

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
        // Filled before the kiosk storage registration below, because that registration can start
        // delivering content callbacks right away.
        this.listeners = new CopyOnWriteArraySet<>();
        this.kioskStorage.addListener(this);

        applicationMenuController.addFilterHandler(this);
        actionUrlManager.addActionUrlHandler(this);

        this.kioskEventSink = this.kioskComponents.getKioskListener();
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error) {
        // The content package id is first reduced to an issue id and then looked up in the
        // currently published kiosk. Packages whose issue is not in that kiosk produce no event at
        // all.
        String id = IssueUrlUtils.extractIssueId(contentPackage.getId());
        ChannelItem item = KioskUtils.findIssueById(kioskSubject.getValue(), id);
        if (item != null) {
            switch (newState) {
                case DOWNLOAD_IN_PROGRESS:
                    // The in-progress, cancelled and failed states each send one analytics event.
                    // Any other state except DOWNLOAD_COMPLETE is ignored.
                    if (kioskEventSink != null) {
                        kioskEventSink.onFirstEvent(new DownloadInProgressEvent(item));
                    }
                    break;
                case DOWNLOAD_CANCELLED:
                    if (kioskEventSink != null) {
                        kioskEventSink.onFirstEvent(new DownloadCancelledEvent(item));
                    }
                    break;
                case DOWNLOAD_FAILED:
                    if (kioskEventSink != null) {
                        kioskEventSink.onFirstEvent(new DownloadFailedEvent(item));
                    }
                    break;
                case DOWNLOAD_COMPLETE:
                    // A completed preview reports its parent issue rather than the preview item. A
                    // completed full issue reports itself and then drops the preview's local
                    // content.
                    if (item instanceof PreviewIssue) {
                        Issue issue = ((PreviewIssue) item).getIssue();
                        if (kioskEventSink != null) {
                            kioskEventSink.onFirstEvent(new PreviewDownloadCompleteEvent(issue));
                        }
                    } else if (item instanceof Issue) {
                        Issue issue = (Issue) item;
                        if (kioskEventSink != null) {
                            kioskEventSink.onFirstEvent(new IssueDownloadCompleteEvent(issue));
                        }
                        // the preview is no longer needed once the full issue is downloaded
                        PreviewIssue previewIssue = issue.getPreviewIssue();
                        if (previewIssue != null) {
                            // Fire-and-forget: the deletion result is not awaited, and its side
                            // effects run through deleteIssueContent.
                            deleteIssueContent(previewIssue).subscribe();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean filterAppMenuEntry(AppMenuEntry item) {
        // Only the subscriptions menu entry is evaluated here; every other entry returns false.
        boolean result = false;
        String url = item.getUrl();
        if (SUBSCRIPTIONS_URL_PATTERN.matcher(url).matches()) {
            boolean isSingleIssueApp = appConfig.getAppType() == AppType.SINGLE_ISSUE;
            boolean isStorefrontAvailable = appConfig.isCouponsEnabled() || appConfig.isPrintSubscriptionEnabled();
            boolean isEntitlementSubscriptionsAvailable = appConfig.isEntitlementEnabled() && !appConfig.isSubscriptionsEntitlementHidden();
            // Blocks the calling thread until every subscription detail has been read, keeping
            // only those not marked hidden.
            List<Subscription> subscriptions = remoteKioskSource.observeDetails().filter(sub -> !sub.isHidden()).toList().blockingGet();
            // True for a single-issue app. Otherwise it is true only when there is no storefront
            // (no coupons and no print subscription), no visible subscription, and no visible
            // entitlement subscription. For example, a kiosk app with coupons off, print off, zero
            // visible subscriptions and entitlement off returns true; turning coupons on makes it
            // false.
            result = isSingleIssueApp || ((!isStorefrontAvailable && subscriptions.isEmpty()) && !isEntitlementSubscriptionsAvailable);
        }
        return result;
    }

    /**
     * Returns true only for the home, kiosk, publication, subscriptions, login and logout URLs, and the
     * feed URL when channels are enabled, so other handlers get every other URL. Home opens the configured
     * initial screen; the kiosk URL shows the issue grid, the feed URL the channels, a publication's URL the
     * grid on that publication (also when no grid is there yet to take it), the subscriptions URL the payment
     * options.
     */
    @Override
    @SuppressLint("CheckResult")
    public boolean handleActionUrl(ActionUrl actionUrl) {
        log.warn("handleActionUrl[actionUrl={}]", actionUrl);
        Uri uri = actionUrl.getUri();
        // All patterns are matched against the full URI string, so any query parameters still
        // present are allowed by the optional query group.
        String action = uri.toString();
        if (HOME_URL_PATTERN.matcher(action).matches()) {
            // Home is re-dispatched as the configured initial screen URL, so whichever handler
            // owns that URL decides the return value.
            return actionUrlManager.handleActionUrl(appConfig.getAppInitialScreenUrl());
        }
        if (KIOSK_URL_PATTERN.matcher(action).matches()) {
            kioskComponents.showFragment(PublicationIssuesFragment.newInstance());
            return true;
        }
        // When channels are disabled, a feed URL falls through the remaining checks, matches none
        // of them and ends with false.
        if (FEED_URL_PATTERN.matcher(action).matches() && appConfig.isChannelsEnabled()) {
            kioskComponents.showFragment(new ChannelPagerFragment());
            return true;
        }
        Matcher publicationMatcher = PUBLICATION_URL_PATTERN.matcher(action);
        if (publicationMatcher.matches()) {
            kioskComponents.showFragment(PublicationIssuesFragment.newInstanceForPublication(publicationMatcher.group(1)));
            return true;
        }
        Matcher purchaseMatcher = PURCHASE_URL_PATTERN.matcher(action);
        if (purchaseMatcher.matches()) {
            kioskComponents.showFragment(PurchaseIssueFragment.newInstance(purchaseMatcher.group(1), false));
            return true;
        }
        if (SUBSCRIPTIONS_URL_PATTERN.matcher(action).matches()) {
            kioskComponents.showFragment(PaymentOptionsFragment.newInstance());
            return true;
        }
        if (LOGIN_URL_PATTERN.matcher(action).matches()) {
            // Any of these parameters may be absent, in which case getQueryParameter yields null.
            String loginName = uri.getQueryParameter("login_name");
            String loginToken = uri.getQueryParameter("token");
            String subscriptions = uri.getQueryParameter("roles");
            String onSuccessUrl = uri.getQueryParameter("success_url");
            // The login name is updated only when one is given, while the credentials are stored
            // even when the token or name is missing.
            if (!TextUtils.isEmpty(loginName)) {
                entitlementManager.updateLoginName(loginName);
            }
            entitlementManager.storeCredentials(loginToken, loginName);
            MenuContentHost menuContentHost = kioskComponents.getMenuContentHost();
            if (menuContentHost != null) {
                // The roles parameter becomes menu items. For example, "a,,b" yields [a, b], and a
                // missing roles parameter yields an empty list.
                menuContentHost.setMenuItems(Splitter.on(",").omitEmptyStrings().splitToList(subscriptions != null ? subscriptions : ""));
            }
            // A sync follows so the kiosk reflects the new entitlement. The success URL is opened
            // only on the KIOSK_AVAILABLE event, and only if the entitlement manager still reports
            // a login at that point.
            syncKiosk()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> {
                        boolean loggedIn = entitlementManager.isLoggedIn();
                        // Every other sync event, including STARTED and FINISHED, takes the else
                        // branch and logs a warning.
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
            // The whole logout runs on an io thread, and navigation runs on the main thread
            // whether the logout succeeded or failed.
            Completable.fromAction(() -> {
                // Logout errors are swallowed, so clearing grants and deleting content still run
                // after a failed remote logout.
                entitlementManager.logout()
                        .onErrorResumeNext(error -> {
                            return Observable.empty();
                        })
                        .blockingSubscribe();
                // Grants are cleared before deleteUnusedIssues, so the access check made there
                // sees the logged-out state and removes content the user can no longer open.
                kioskRepository.clearGrants();
                deleteUnusedIssues().onErrorResumeNext((Function<Throwable, CompletableSource>) error -> Completable.complete())
                        .toObservable().blockingSubscribe();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> navigateAfterLogout(onSuccessUrl), error -> {
                log.warn("Error during logout: {}", error);
                navigateAfterLogout(onSuccessUrl);
            });
            return true;
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public void startObserving() {
        // The category status is resolved on an io thread first. Kiosk loading and syncing start
        // only when no selection is needed.
        resolveCategorySelectionStatus()
                .flatMapCompletable(categorySelectionStatus -> {
                    log.debug("categorySelectionStatus={}", categorySelectionStatus);
                    this.categorySelectionStatus = categorySelectionStatus;
                    switch (categorySelectionStatus) {
                        case NEEDED:
                            // While a category selection is needed, no kiosk is loaded or synced.
                            // Listeners are told on the main thread, and selectCategory later
                            // continues the flow.
                            return Completable.complete().observeOn(AndroidSchedulers.mainThread()).doOnComplete(this::notifyCategorySelectionNeeded);
                        default:
                            // A stored last-sync time means a kiosk was synced before. This check
                            // uses -1 as its default, while syncKiosk and isKioskOutdated use 0,
                            // so either default reads as "never synced" here.
                            boolean kioskAvailable = preferences.get("PURPLE_KIOSK_LAST_SYNC", -1L) != -1L;
                            if (kioskAvailable) {
                                return remoteKioskSource.loadKiosk()
                                        .subscribeOn(Schedulers.io())
                                        .doOnSuccess(kiosk -> {
                                            log.debug("doOnSuccess with kiosk -> {}", kiosk);
                                            // Grants are refreshed and the storage updated on the
                                            // io thread before the kiosk is published on the main
                                            // thread, so listeners receive a kiosk whose state is
                                            // already in place.
                                            kioskRepository.refresh(kiosk).toObservable().blockingSubscribe();
                                            kioskStorage.setKiosk(kiosk);
                                        }).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(kiosk -> {
                                            publishKiosk(kiosk);
                                            // The stored kiosk is shown at once, and a network
                                            // sync follows only if the last sync is older than the
                                            // configured maximum age.
                                            if (isKioskOutdated()) {
                                                updateKiosk();
                                            }
                                        })
                                        .ignoreElement();

                            }
                            // Reached only when nothing was synced before, so a full sync starts
                            // right away.
                            return Completable.complete().doOnComplete((Action) this::updateKiosk);
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(() -> log.debug("Kiosk loaded"), error -> log.warn("Error loading kiosk: {}", error.getMessage(), error));
        lifecycleEvents.observeEvents().subscribe(event -> {
                    // Resume events trigger a staleness check unless a category selection is
                    // pending. While categorySelectionStatus is still null, the check runs as
                    // well.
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

    /**
     * Synchronized check-and-set, so only one of several concurrent syncKiosk subscriptions gets
     * to run the network work. The others get an empty stream.
     */
    private synchronized boolean tryStartSync() {
        if (syncInProgress) {
            return false;
        }
        syncInProgress = true;
        return true;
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

    @Override
    public void updateKiosk() {
        log.debug("updateKiosk");
        // Fire-and-forget sync whose events reach listeners through the doOnNext in syncKiosk.
        syncKiosk()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public Observable<KioskSyncEvent> syncKiosk() {
        // Deferred, so connectivity, the last-sync preference and the sync lock are all read when
        // the stream is subscribed rather than when syncKiosk is called.
        return Observable.defer(() -> {
            // A zero last-sync time, whether never written or stored as zero, means no local kiosk
            // exists. The first-sync file cleanup depends on this flag.
            final boolean noLocalKioskAvailable = preferences.get("PURPLE_KIOSK_LAST_SYNC", 0L) == 0L;
            if (connectivity.isConnected()) {
                if (tryStartSync()) {
                    final boolean firstSync = noLocalKioskAvailable;
                    return Observable.<KioskSyncEvent>create(emitter -> {
                        try {
                            log.debug("Kiosk update started");
                            // The app type is read from resources here, while other checks use
                            // appConfig. Single-issue apps skip the storage's sync-started hook.
                            String appTypeString = context.getResources().getString(AppResources.string.app_type);
                            if (!AppType.SINGLE_ISSUE.equals(AppType.fromString(appTypeString))) {
                                kioskStorage.onSyncStarted();
                            }
                            if (!emitter.isDisposed()) {
                                emitter.onNext(KioskSyncEvent.started());
                            }
                            Map<String, String> queryParams = buildKioskParams();
                            // A blocking Retrofit call on the subscribing io thread, with the
                            // selected category tags as query parameters.
                            Response<KioskDto> response = kioskApi.getKiosk(queryParams).execute();
                            if (response.isSuccessful()) {
                                Kiosk kiosk = KioskMapper.map(response.body());
                                KioskUtils.linkParents(kiosk);
                                // Grants are refreshed and the storage updated before
                                // KIOSK_AVAILABLE is emitted, so anything reacting to the
                                // published kiosk sees matching state.
                                kioskRepository.refresh(kiosk).blockingAwait();
                                kioskStorage.setKiosk(kiosk);
                                // The old directory layout is migrated only on the very first
                                // successful sync. A failure there lands in the catch below and
                                // turns the whole sync into a failure event.
                                if (firstSync) {
                                    cleanupOldIssueFiles(kiosk).blockingAwait();
                                }
                                emitter.onNext(KioskSyncEvent.kioskAvailable(kiosk));
                                // After the kiosk is published, local persistence is synchronized,
                                // and every issue it reports as deleted has its local content
                                // removed, one after another. Only then is FINISHED sent.
                                kioskPersister.synchronize(kiosk)
                                        .flatMap(result -> Observable.fromIterable(result.getDeletedIssues()))
                                        .flatMapCompletable(this::deleteIssueContent)
                                        .blockingAwait();
                                emitter.onNext(KioskSyncEvent.finished());
                                emitter.onComplete();
                                log.debug("Kiosk update finished: success");
                            } else {
                                // Non-2xx responses produce a failure event that carries the HTTP
                                // code; a 503, for example, gives "Could not load remoteKiosk:
                                // 503".
                                Exception e = new Exception(String.format("Could not load remoteKiosk: %s", response.code()));
                                emitter.onNext(KioskSyncEvent.failed(ErrorType.OTHER, e));
                                emitter.onComplete();
                                log.debug("Kiosk update finished: failed: {}", e.getMessage());
                            }
                        } catch (Exception e) {
                            log.debug("Kiosk update finished: error: {}", e.getMessage());
                            emitter.onNext(KioskSyncEvent.failed(ErrorType.OTHER, e));
                            emitter.onComplete();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).doOnNext(event -> {
                        switch (event.getState()) {
                            case STARTED:
                                notifyKioskSyncStarted();
                                break;
                            case KIOSK_AVAILABLE:
                                publishKiosk(event.getKiosk());
                                break;
                            case ERROR:
                                syncInProgress = false;
                                notifyKioskSyncError(event.getErrorType(), event.getException());
                                break;
                            case FINISHED:
                                // The last-sync time is stamped only on FINISHED, so a failed sync
                                // leaves the kiosk outdated and the next resume tries again.
                                preferences.put("PURPLE_KIOSK_LAST_SYNC", System.currentTimeMillis());
                                syncInProgress = false;
                                notifyKioskSyncFinished();
                                // Re-announces a pending category selection after a sync, for a
                                // selection that became needed while the sync was running.
                                if (categorySelectionStatus != null && categorySelectionStatus == CategorySelectionStatus.NEEDED) {
                                    notifyCategorySelectionNeeded();
                                }
                                break;
                            default:
                                break;
                        }
                    });
                }
                // A sync is already running, so this subscription completes without events and
                // without touching the lock.
                return Observable.empty();
            }
            // Offline with no local kiosk: a single NO_CONNECTION failure is reported. The offline
            // branches never take or release the sync lock.
            if (noLocalKioskAvailable) {
                Exception e = new Exception("No kiosk available and not online");
                return Observable.just(KioskSyncEvent.failed(ErrorType.NO_CONNECTION, e))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(event -> notifyKioskSyncError(event.getErrorType(), event.getException()));
            }
            // Offline with an existing kiosk: the sync is treated as finished without changing the
            // last-sync time.
            return Observable.just(KioskSyncEvent.finished()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(event -> {
                        notifyKioskSyncFinished();
                        menuController.refreshAppMenu();
                    });
        });
    }

    public boolean isKioskOutdated() {
        long lastSyncMillis = preferences.get("PURPLE_KIOSK_LAST_SYNC", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        int syncMaxAgeMinutes = context.getResources().getInteger(AppResources.integer.kiosk_sync_max_age_minutes);
        long syncMaxAgeMillis = TimeUnit.MINUTES.toMillis(syncMaxAgeMinutes);
        // Outdated when the last sync is strictly older than now minus the maximum age. With a
        // maximum of 60 minutes and now at 10,000,000 ms, the cutoff is 6,400,000 ms: a last sync
        // at 7,000,000 is current, and an unset value (0) is always outdated.
        return lastSyncMillis < currentTimeMillis - syncMaxAgeMillis;
    }

    @Override
    public Observable<Kiosk> getKiosk() {
        // The subject replays the latest kiosk, so this emits it once and completes. If nothing
        // has been published yet, it waits for the first publication.
        return kioskSubject.hide().take(1L);
    }

    public Observable<Kiosk> kioskUpdates() {
        // Unlike getKiosk, this emits every later publication as well and never completes on its
        // own.
        return kioskSubject.hide();
    }

    @Override
    public Observable<Issue> getIssue(String issueId) {
        // Completes without emitting when the id is not found or the item is not a full Issue,
        // such as a preview or another channel item.
        return getKiosk().subscribeOn(Schedulers.io())
                .map(kiosk -> Optional.fromNullable(KioskUtils.findIssueById(kiosk, issueId)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(item -> item instanceof Issue)
                .map(item -> (Issue) item)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ChannelItem> getChannelItem(String itemId) {
        return getKiosk().subscribeOn(Schedulers.io())
                .map(kiosk -> Optional.fromNullable(KioskUtils.findIssueById(kiosk, itemId)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void addListener(KioskManager.KioskListener l) {
        listeners.add(l);
        // A newly added listener gets the current state replayed at once, so it does not have to
        // wait for the next change.
        notifyListener(l);
    }

    @Override
    public void removeListener(KioskManager.KioskListener l) {
        listeners.remove(l);
    }

    @Override
    public boolean handleActionUrl(Uri parameterUri) {
        // Delegates to ActionUrlHandlers.handleUri with this handler and the given URI.
        return ActionUrlHandlers.handleUri(this, parameterUri);
    }

    public Completable deleteIssue(Issue issue) {
        // The full issue's content is deleted first, then its preview's. Both Completables are
        // built now but run one after the other only on subscription.
        return deleteIssueContent(issue).andThen(deleteIssueContent(issue.getPreviewIssue()));
    }

    public void selectCategory(String identifier, String tags) {
        // Identifier and tags are stored before anything else, because buildKioskParams reads the
        // tags when the sync at the end runs.
        preferences.put(AppResources.string.pref_kiosk_selected_category_identifier, identifier);
        preferences.put(AppResources.string.pref_kiosk_selected_category_tags, tags);
        this.categorySelectionStatus = CategorySelectionStatus.DONE;
        notifyCategoryChanged();
        // Listeners first receive onKioskNotAvailable through notifyCategoryChanged. Then every
        // downloaded issue is deleted, and a new sync with the new tags follows.
        downloadFilteredIssues();
    }

    public KioskManager.CategorySelectionStatus getCategorySelectionStatus() {
        return categorySelectionStatus;
    }

    public Completable deleteUnusedIssues() {
        // Deferred, so the kiosk read is the one published when the Completable is subscribed.
        // With no kiosk published, it completes without doing anything.
        return Completable.defer((Callable<CompletableSource>) () ->
                Completable.create((CompletableOnSubscribe) emitter -> {
                    Kiosk kiosk = kioskSubject.getValue();
                    if (kiosk != null) {
                        for (Publication publication : kiosk.getPublications()) {
                            for (Issue issue : publication.getIssues()) {
                                // Content is removed for every issue the purchases manager reports
                                // no access to. Preview content is not touched here.
                                if (!kioskRepository.hasAccess(issue)) {
                                    kioskStorage.deleteContent(issue).blockingAwait();
                                    String id = issue.getId();
                                    if (appIssueListener != null) {
                                        appIssueListener.hasItem(id);
                                    }
                                    if (categoryState != null) {
                                        categoryState.remove(id);
                                        // If the state store's current value is the removed id,
                                        // the store is cleared as well, without waiting for that
                                        // to finish.
                                        Optional<String> changes = categoryState.observeChanges().blockingGet();
                                        if (changes.isPresent()) {
                                            if (id != null && changes.get().equals(id)) {
                                                categoryState.clear().subscribe();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    emitter.onComplete();
                }));
    }

    public Maybe<ChannelItem> findKioskItemById(String itemId) {
        // The current kiosk is checked first. Concat subscribes to the network fetch only if the
        // local lookup finds nothing, and firstElement keeps just one result. Until a kiosk is
        // published, the local part waits for it.
        return Maybe.concat(
                getKiosk().map(kiosk -> Optional.fromNullable(KioskUtils.findIssueById(kiosk, itemId)))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .firstElement(),
                fetchIssue(itemId)
        ).firstElement();
    }

    public Maybe<ChannelItem> findKioskItemByTag(String tag) {
        // Same local-then-remote order as findKioskItemById, but matched by key and fetched with
        // the tag as entityId.
        return Maybe.concat(
                getKiosk().map(kiosk -> Optional.fromNullable(KioskUtils.findIssueByKey(kiosk, tag)))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .firstElement(),
                fetchIssueByTag(tag)
        ).firstElement();
    }

    public Maybe<ChannelItem> findKioskItemByName(String name) {
        // Same local-then-remote order, matched by alias and fetched with the name as entityId.
        return Maybe.concat(
                getKiosk().map(kiosk -> Optional.fromNullable(KioskUtils.findIssueByAlias(kiosk, name)))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .firstElement(),
                fetchItem(name)
        ).firstElement();
    }

    private Maybe<ChannelItem> fetchIssue(String id) {
        return fetchKioskItem(
                () -> {
                    Map<String, String> kioskParams = buildKioskParams();
                    // The params map is a fresh HashMap per call, so adding entityId cannot leak
                    // into other requests.
                    kioskParams.put("entityId", id);
                    return kioskParams;
                },
                kiosk -> KioskUtils.findIssueById(kiosk, id)
        );
    }

    private Maybe<ChannelItem> fetchIssueByTag(String tag) {
        return fetchKioskItem(
                () -> {
                    Map<String, String> kioskParams = buildKioskParams();
                    kioskParams.put("entityId", tag);
                    return kioskParams;
                },
                kiosk -> KioskUtils.findIssueByKey(kiosk, tag)
        );
    }

    private Maybe<ChannelItem> fetchItem(String name) {
        return fetchKioskItem(
                () -> {
                    Map<String, String> kioskParams = buildKioskParams();
                    kioskParams.put("entityId", name);
                    return kioskParams;
                },
                kiosk -> KioskUtils.findIssueByAlias(kiosk, name)
        );
    }

    /**
     * Does blocking network and storage work on whichever thread subscribes, since no scheduler is
     * applied here. Offline is an error; every other miss, such as a failed request, an empty body
     * or the item not found, ends the Maybe empty.
     */
    private Maybe<ChannelItem> fetchKioskItem(Supplier<Map<String, String>> kioskParams, Function<Kiosk, ChannelItem> defaultItemExtractor) {
        return Maybe.create((MaybeOnSubscribe<ChannelItem>) emitter -> {
            if (connectivity.isConnected()) {
                Map<String, String> queryParams = kioskParams.get();
                Response<KioskDto> response = kioskApi.getKiosk(queryParams).execute();
                if (response.isSuccessful()) {
                    KioskDto kioskDto = response.body();
                    if (kioskDto != null) {
                        Kiosk kiosk = KioskMapper.map(kioskDto);
                        // Thrown inside create, so it ends the Maybe with an error instead of
                        // escaping to the caller.
                        if (kiosk == null) {
                            throw new AssertionError();
                        }
                        KioskUtils.linkParents(kiosk);
                        ChannelItem item = defaultItemExtractor.apply(kiosk);
                        if (item != null) {
                            log.debug("Kiosk request succeeded with issue {}", item);
                            // The partial kiosk from the response is merged into storage, then the
                            // complete stored kiosk is reloaded. Grants, storage and the published
                            // value all use that complete kiosk.
                            kioskPersister.syncPublications(kiosk);
                            Kiosk completeKiosk = remoteKioskSource.loadKiosk().blockingGet();
                            kioskRepository.refresh(completeKiosk).toObservable().blockingSubscribe();
                            kioskStorage.setKiosk(completeKiosk);
                            // Publishing is posted to the main thread because listeners and the
                            // menu are updated there, while this code runs on the subscriber's
                            // thread.
                            AndroidSchedulers.mainThread().scheduleDirect(() -> publishKiosk(completeKiosk));
                            // The item emitted comes from the fetched response kiosk, not from the
                            // reloaded complete kiosk.
                            emitter.onSuccess(item);
                        } else {
                            log.warn("Kiosk request succeeded but contained no issues");
                            emitter.onComplete();
                        }
                    } else {
                        log.warn("Kiosk request succeeded but contained no kiosk");
                        emitter.onComplete();
                    }
                } else {
                    log.warn("Kiosk request failed with code {}", response.code());
                    emitter.onComplete();
                }
            } else {
                emitter.onError(new NoConnectionException());
            }
        });
    }

    private void publishKiosk(Kiosk kiosk) {
        // The subject is updated first, so notifyKioskUpdated and any getKiosk subscriber read the
        // new kiosk.
        kioskSubject.onNext(kiosk);
        notifyKioskUpdated();
        menuController.refreshAppMenu();
    }

    private void navigateAfterLogout(String onSuccessUrl) {
        boolean autoLoginEnabled = appConfig.isEntitlementAppStartForcedLoginEnabled();
        // The forced login screen appears only when both app-start login flags are on. Otherwise
        // the success URL is opened, if there is one.
        if (appConfig.isEntitlementAppStartLoginEnabled() && autoLoginEnabled) {
            kioskComponents.showFragment(loginIntentFactory.createLoginFragment(LoginMode.APP_START_LOGIN));
        } else if (!TextUtils.isEmpty(onSuccessUrl)) {
            actionUrlManager.handleActionUrl(onSuccessUrl);
        }
        // Listeners are notified in every case, so screens refresh after logout even when no
        // navigation happens.
        notifyKioskUpdated();
    }

    private Map<String, String> buildKioskParams() {
        // Holds the selected category tags only when categories are enabled and a selection is
        // stored. For example, tags "a,b" give {tags=a,b}, and with categories disabled the map is
        // empty.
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
        // A pending category selection outranks everything else, then a missing kiosk. Only then
        // is the current kiosk replayed, followed by a sync-started call if a sync is running.
        if (categorySelectionStatus == KioskManager.CategorySelectionStatus.NEEDED) {
            listener.onCategorySelectionNeeded();
        } else if (kioskSubject.getValue() == null) {
            listener.onKioskNotAvailable();
        } else {
            if (syncInProgress) {
                listener.onKioskUpdated(kioskSubject.getValue());
                listener.onKioskSyncStarted();
            } else {
                listener.onKioskUpdated(kioskSubject.getValue());
            }
        }
    }

    private Completable deleteIssueContent(ChannelItem item) {
        // The id cleanup runs only after the storage deletion completes successfully, and it is
        // skipped for a null item.
        return kioskStorage.deleteContent(item)
                .doOnComplete(() -> {
                    if (item != null) {
                        String id = item.getId();
                        if (categoryState != null) {
                            categoryState.remove(id);
                            Optional<String> changes = categoryState.observeChanges().blockingGet();
                            if (changes.isPresent()) {
                                // Clears the state store when its current value is the id just
                                // removed, as deleteUnusedIssues also does.
                                if (id != null && changes.get().equals(id)) {
                                    categoryState.clear().subscribe();
                                }
                            }
                        }
                        if (appIssueListener != null) {
                            appIssueListener.hasItem(id);
                        }
                    }
                });
    }

    private Single<CategorySelectionStatus> resolveCategorySelectionStatus() {
        // Deferred, so config and preferences are read at subscription time. The category fetch
        // blocks the subscribing thread.
        return Single.defer(() -> {
            boolean isCategoriesEnabled = appConfig.isCategoriesEnabled();
            AppType appType = appConfig.getAppType();
            boolean appTypeHasCategories = appType == AppType.KIOSK;
            // Categories count only for the KIOSK app type with categories enabled. Every other
            // combination clears any stored selection and returns NOT_NEEDED.
            if (isCategoriesEnabled && appTypeHasCategories) {
                CategoriesResult categoriesData = categoryRepository.getCategories().blockingGet();
                Categories categoryList = categoriesData.getCategories();
                boolean availableCategories = categoryList != null && !categoryList.getCategories().isEmpty();
                if (availableCategories) {
                    String selectedCategoryId = preferences.get(AppResources.string.pref_kiosk_selected_category_identifier, null);
                    boolean categorySelected = selectedCategoryId != null;
                    if (categorySelected) {
                        // A stored id that the server no longer lists is dropped along with its
                        // tags, and the user is asked again. For example, a stored id "news" that
                        // is missing from the list gives NEEDED.
                        Category category = categoryList.findByIdentifier(selectedCategoryId);
                        if (category == null) {
                            preferences.remove(AppResources.string.pref_kiosk_selected_category_identifier);
                            preferences.remove(AppResources.string.pref_kiosk_selected_category_tags);
                            return Single.just(CategorySelectionStatus.NEEDED);
                        }
                        // The stored tags are refreshed from the server's version of the selected
                        // category, so later kiosk requests use the current tags.
                        preferences.put(AppResources.string.pref_kiosk_selected_category_tags, category.getTags());
                        return Single.just(CategorySelectionStatus.NOT_NEEDED);
                    }
                    return Single.just(CategorySelectionStatus.NEEDED);
                }
                // An empty category list clears the selection only when the fetch reported no
                // error, so a failed fetch keeps the previous selection.
                if (categoriesData.getError() == null) {
                    preferences.remove(AppResources.string.pref_kiosk_selected_category_identifier);
                    preferences.remove(AppResources.string.pref_kiosk_selected_category_tags);
                }
                return Single.just(CategorySelectionStatus.NOT_NEEDED);
            }
            preferences.remove(AppResources.string.pref_kiosk_selected_category_identifier);
            preferences.remove(AppResources.string.pref_kiosk_selected_category_tags);
            return Single.just(CategorySelectionStatus.NOT_NEEDED);
        });
    }

    private void notifyKioskSyncStarted() {
        // Each notify method iterates over a snapshot of the listeners and skips null entries.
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
        Kiosk currentKiosk = kioskSubject.getValue();
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                l.onKioskSyncError(errorType, e, currentKiosk);
            }
        }
    }

    private void notifyCategoryChanged() {
        Set<KioskListener> listeners = new HashSet<>(this.listeners);
        for (KioskListener l : listeners) {
            if (l != null) {
                try {
                    // A category change is announced as "kiosk not available", because the current
                    // kiosk is about to be replaced by one filtered with the new tags.
                    l.onKioskNotAvailable();
                } catch (Exception e) {
                    log.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyKioskUpdated() {
        Kiosk currentKiosk = kioskSubject.getValue();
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
    private Completable cleanupOldIssueFiles(Kiosk kiosk) {
        return Completable.create((CompletableOnSubscribe) emitter -> {
            try {
                // Old issue versions are stored in default shared preferences under "<id>_version"
                // keys; see versionKey.
                SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

                // Selects the directories directly under the external files dir, except those
                // named "content" or "bookmarks". Each one is treated as an old container of
                // per-issue directories named by issue id.
                IOFileFilter contentDirectoryFilter = FileFilterUtils.directoryFileFilter();
                IOFileFilter prefilter = FileFilterUtils.and(
                        FileFilterUtils.notFileFilter(
                                FileFilterUtils.nameFileFilter("content")
                        ),
                        FileFilterUtils.notFileFilter(
                                FileFilterUtils.nameFileFilter("bookmarks")
                        )
                );
                IOFileFilter issuesDirectoryFilter = FileFilterUtils.and(contentDirectoryFilter, prefilter);

                File externalFilesDir = context.getExternalFilesDir(null);
                // When external storage is unavailable, getExternalFilesDir returns null and
                // nothing is migrated or deleted.
                File[] dirs = externalFilesDir != null ? externalFilesDir.listFiles((FileFilter) issuesDirectoryFilter) : null;
                if (dirs != null) {
                    for (File contentDirectory : dirs) {
                        File[] issueDirs = contentDirectory.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
                        if (issueDirs != null) {
                            for (File issueContentDir : issueDirs) {
                                String id = issueContentDir.getName();
                                ChannelItem item = KioskUtils.findIssueById(kiosk, id);
                                boolean hasCompatibleContent = item != null;
                                int version = pm.getInt(versionKey(id), -1);
                                // Content is migrated only when the kiosk still lists the id and
                                // the stored version equals the item's version. A missing version
                                // reads as -1. For example, "abc" with abc_version=3 and an item
                                // at version 3 qualifies.
                                hasCompatibleContent = hasCompatibleContent && version == item.getVersion();
                                boolean hasContent = issueContentDir.list().length > 0;
                                if (hasCompatibleContent && hasContent) {
                                    log.debug("Migrate old issue content");
                                    kioskStorage.migrateContent(item, issueContentDir);
                                }
                                log.debug("Delete old issue directory: {}", issueContentDir);
                                // Every old issue directory is deleted whether it was migrated or
                                // not. A failed delete is only logged.
                                if (!FileUtils.deleteQuietly(issueContentDir)) {
                                    log.warn("Could not delete directory: {}", issueContentDir);
                                }
                            }
                            // The container itself is removed only when listing its issue
                            // directories succeeded.
                            if (!FileUtils.deleteQuietly(contentDirectory)) {
                                log.warn("Could not delete directory: {}", contentDirectory);
                            }
                        }
                    }
                }
                emitter.onComplete();
            } catch (Exception ex) {
                // Errors surface through the Completable, and the blockingAwait in syncKiosk turns
                // them into a failed sync.
                emitter.onError(ex);
            }
        });
    }

    private String versionKey(String id) {
        // For id "abc" the key is "abc_version".
        return id.concat("_version");
    }

    private void downloadFilteredIssues() {
        // Uses the kiosk published at call time. Without one, the stream is empty and only the
        // final updateKiosk runs.
        Kiosk kiosk = kioskSubject.getValue();
        (kiosk != null ? Observable.fromIterable(kiosk.getPublications()) : Observable.<Publication>empty())
                .flatMap(publication -> Observable.fromIterable(publication.getIssues()))
                .filter(ChannelItem::hasContent)
                .flatMap(issue -> deleteIssue(issue).andThen(Observable.just(issue)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        issue -> { },
                        error -> log.error("onError[e={}]", error),
                        this::updateKiosk
                );
    }
}
