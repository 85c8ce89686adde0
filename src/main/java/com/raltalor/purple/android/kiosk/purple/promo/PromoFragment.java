/*
 * Shows a promotional storytelling page inside a parent fragment and reports to that parent
 * whether it became ready or failed. On activity creation it subscribes to kiosk updates. On a
 * fresh start it picks the promo content and checks its download state, then either downloads it
 * (waiting for connectivity when offline) or loads the cached bundle through a ContentLoadTask.
 * When restoring, it reuses the bundle saved under STATE_PAGES. Download state changes and load
 * results both end in showContent, which embeds a storytelling child fragment. While started, it
 * takes storytelling actions from the event bus and routes them to action URL handling, an
 * external app, a toolbar navigation or an in-app browser.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.WarningLog;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.InAppBrowserFragment;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.ContentLoadTask;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.loader.ContentLoadListener;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PromoComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.events.action.url.NavigationEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.PromoContent;
import com.raltalor.purple.android.presenter.storytelling.BaseStorytellingFragment2;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;
import com.raltalor.purple.storytellingengine.android.widget.action.ActionUrlEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.OpenEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoFragment extends PurpleKioskBaseFragment implements ContentLoadListener<ContentBundle>, ConnectivityListener, ContentManagerListener {
    private static final Logger logger = LoggerFactory.getLogger(PromoFragment.class);
    /**
     * These nine fields are package-private so that PromoFragmentMembersInjector can assign them
     * when the component injects this fragment.
     */
    KioskManagerImpl issueRepository;
    KioskConfig kioskStore;
    KioskSettings kioskDownloader;
    ConnectivityService networkMonitor;
    KioskContext kioskHost;
    StorytellingFragmentFactory storytellingFragmentFactory;
    ContentManager contentManager;
    ActionUrlManager actionUrlManager;
    StorytellingContent contentProvider;
    /**
     * Holds the last bundle passed to showContent; onSaveInstanceState stores it so a recreated
     * fragment can skip the download and cache load.
     */
    protected ContentBundle contentBundle;
    protected ContentLoadTask contentLoadTask;
    public PromoComponent kioskComponent;
    /**
     * Set by the kiosk update stream (or on restore) and null until then; downloadPromo,
     * showPromoContent, the download callback and onDestroy all read it.
     */
    private PromoContent promoIssue;
    private final PromoSubscriber eventSubscriber = new PromoSubscriber(this);
    private String promoContentId;
    private int promoContentVersion;
    /**
     * Holds the kiosk update subscription and any download subscriptions; it is cleared in
     * onDestroyView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The fragment checks its parent with instanceof, so a parent that doesn't implement this gets
     * no ready or failed notice.
     */
    public interface PromoCallbacks {
        void onPromoFailed();

        void onPromoReady();
    }

    /**
     * Only the id and version go into the arguments; performInjection reads them back under the
     * same keys to build the PromoModule.
     */
    public static PromoFragment newInstance(PromoContent issue) {
        PromoFragment fragment = new PromoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_PROMO_CONTENT_ID", issue.getId());
        bundle.putInt("ARG_PROMO_CONTENT_VERSION", issue.getVersion());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent kioskComponent) {
        // This expects arguments set by newInstance; otherwise args is null and the next line
        // throws.
        Bundle args = getArguments();
        this.promoContentId = args.getString("ARG_PROMO_CONTENT_ID");
        this.promoContentVersion = args.getInt("ARG_PROMO_CONTENT_VERSION");
        // Builds a subcomponent whose module is keyed by this promo's id and version, so the
        // content provider, script engine and storytelling factory it supplies are tied to this
        // promo.
        this.kioskComponent = kioskComponent.promoComponentBuilder().promoModule(new PromoModule(this.promoContentId, this.promoContentVersion)).build();
        this.kioskComponent.inject(this);
    }

    @Override
    protected void saveState(Bundle bundle) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_promo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view stays invisible, still taking up layout space, until showContent finds at least
        // one content to show.
        view.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no saved bundle, the state comes from the kiosk stream; when STATE_PAGES was saved,
        // the saved bundle is shown again instead.
        if (savedInstanceState == null || !savedInstanceState.containsKey("STATE_PAGES")) {
            // Updates without promo content are dropped, and a promo equal to the previous one is
            // skipped. The promo is stored in promoIssue before it is mapped to its download
            // state, and that lookup runs on the io thread while the switch below runs on the main
            // thread.
            disposables.add(issueRepository.kioskUpdates().map(payload -> Optional.fromNullable(payload.getPromoContent()))
                    .filter(Optional::isPresent)
                    .map(optional -> optional.get())
                    .distinctUntilChanged()
                    .doOnNext(promoContent -> promoIssue = promoContent)
                    .map(kioskDownloader::getIssueState)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> {
                        switch (state) {
                            // Missing, failed, cancelled or outdated content is downloaded at once
                            // when connected. When offline, the fragment registers for
                            // connectivity and onConnectivityChanged starts the download later.
                            case DOWNLOAD_FAILED:
                            case UNAVAILABLE:
                            case DOWNLOAD_CANCELLED:
                            case OUTDATED:
                                if (networkMonitor.isConnected()) {
                                    downloadPromo();
                                } else {
                                    networkMonitor.addListener(this);
                                }
                                break;
                            case CURRENT:
                                // The content is already downloaded, so it is loaded from the
                                // cache without downloading.
                                showPromoContent();
                                break;
                            default:
                                // Any other state is left alone.
                                break;
                        }
                    }));
        } else {
            // This branch keeps empty Optionals, so an update without promo content reports
            // failure to the parent, and each distinct promo shows the saved bundle again.
            disposables.add(issueRepository.kioskUpdates().map(payload -> Optional.fromNullable(payload.getPromoContent()))
                    .distinctUntilChanged()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(kiosk -> {
                        if (kiosk.isPresent()) {
                            promoIssue = kiosk.get();
                            // The bundle comes from the savedInstanceState captured by the lambda,
                            // not from a fresh load.
                            contentBundle = savedInstanceState.getParcelable("STATE_PAGES");
                            showContent(contentBundle);
                        } else {
                            notifyFailed();
                        }
                    }));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mEventBus.register(eventSubscriber);
    }

    @Override
    public void onStop() {
        // Unregistering here means storytelling actions posted while the fragment is stopped are
        // not handled.
        mEventBus.unregister(eventSubscriber);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a bundle has been set, so recreating before then takes the fresh
        // path again.
        if (contentBundle != null) {
            outState.putParcelable("STATE_PAGES", contentBundle);
        }
    }

    @Override
    public void onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container usable, so a
        // recreated view can add new ones.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        // This detaches from connectivity and the downloader and cancels the promo download; each
        // call runs only when its service is non-null.
        if (this.networkMonitor != null) {
            this.networkMonitor.removeListener(this);
        }
        if (this.kioskDownloader != null) {
            this.kioskDownloader.cancelDownload(promoIssue);
            this.kioskDownloader.removeListener(this);
        }
        if (contentLoadTask != null) {
            // Aborts a cache load still in progress and drops the task reference.
            contentLoadTask.abort();
            contentLoadTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void clearViews() {

    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int percentage, long dowloadedBytes, long totalBytes) {

    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int percentage, long dowloadedBytes, long totalBytes) {

    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object userData) {
        // Only events for the package whose id matches the current promo are handled. A completed
        // download loads the cache, a failed one notifies the parent, and other states are
        // ignored.
        if (contentPackage.getId().equals(promoIssue.getId())) {
            switch (newState) {
                case DOWNLOAD_COMPLETE:
                    showPromoContent();
                    break;
                case DOWNLOAD_FAILED:
                    notifyFailed();
                    break;
                default:
                    break;
            }
        }
    }

    private void downloadPromo() {
        // Without a promo, nothing is downloaded and no listener is added.
        if (promoIssue != null) {
            // The listener is added before the download starts, so its completion reaches
            // onContentPackageStateChanged.
            kioskDownloader.addListener(this);
            // prepareDownload must complete before startDownload runs with the storage path. An
            // error from either step is logged and reported as failure on the main thread, while
            // success does nothing here because completion arrives through the download listener.
            disposables.add(kioskDownloader.prepareDownload(promoIssue)
                    .andThen(Completable.fromAction(() -> {
                        StoragePath storagePath = this.kioskDownloader.getStoragePath();
                        this.kioskDownloader.startDownload(storagePath, this.promoIssue);
                    }))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                    }, e -> {
                        logger.warn("Cannot download promo: {}", e.getMessage(), e);
                        WarningLog.INSTANCE.logWarning(String.format(Locale.ENGLISH, "Cannot download promo: %s", new Object[]{e.getMessage()}));
                        notifyFailed();
                    }));
        }
    }

    private void showPromoContent() {
        logger.debug("showPromoContent");
        // The cache is built from the downloader and this promo's id and version.
        com.raltalor.purple.android.commons.cache.FileCache cache = new com.raltalor.purple.android.commons.cache.FileCache(kioskDownloader, promoIssue.getId(), promoIssue.getVersion());
        // This fragment is the load listener, so the task ends in either onContentLoaded or
        // showLoadFailure.
        contentLoadTask = new ContentLoadTask(cache, this);
        contentLoadTask.execute(new Void[0]);
    }

    private void showContent(ContentBundle contentBundle) {
        boolean hasSubContent;
        // The bundle is stored even when it is not shown, so onSaveInstanceState can still save
        // it.
        this.contentBundle = contentBundle;
        // Nothing is shown unless getConfig() returns true and the view exists.
        if (getConfig()) {
            View view = getView();
            if (view != null) {
                boolean hasContents;
                List<Content> contents = this.contentBundle.getIndex().getContents();
                // For example, an index with no contents leaves both flags false, so the view
                // stays invisible and the parent is never notified; one or more contents make both
                // flags true.
                if (contents.isEmpty()) {
                    hasContents = false;
                } else {
                    hasContents = true;
                }
                if (hasContents) {
                    hasSubContent = true;
                } else {
                    hasSubContent = false;
                }
                if (hasSubContent) {
                    view.setVisibility(View.VISIBLE);
                    // Only the first content of the index is shown.
                    Content primaryContent = contents.get(0);
                    BaseStorytellingFragment2.StorytellingArguments arguments = new BaseStorytellingFragment2.StorytellingArguments();
                    arguments.setContent(primaryContent);
                    arguments.setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.kiosk_promo_background_color));

                    BaseStorytellingFragment2 fragment = storytellingFragmentFactory.createStorytellingFragment(arguments);
                    DialogFragmentUtils.replaceFragment(getChildFragmentManager(), fragment, AppResources.id.container_promo_storytelling, false);

                    // The parent is told the promo is ready only after the child fragment has been
                    // placed.
                    notifyShown();
                }
            }
        }
    }

    private void notifyShown() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PromoCallbacks) {
            ((PromoCallbacks) parentFragment).onPromoReady();
        }
    }

    private void notifyFailed() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PromoCallbacks) {
            ((PromoCallbacks) parentFragment).onPromoFailed();
        }
    }

    @Override
    public void onContentLoaded(ContentBundle contentBundle) {
        showContent(contentBundle);
    }

    @Override
    public void showLoadFailure(Exception exception) {
        logger.warn("Failed to load promo: {}", exception.getMessage());
        View view = getView();
        if (view != null) {
            // 8 is View.GONE, which hides the view and also frees its layout space.
            view.setVisibility(8);
        }
    }

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
        logger.debug("onConnected");
        // Acts only once connected. The listener is removed before downloading so a later
        // connectivity change doesn't start a second download.
        if (networkMonitor.isConnected()) {
            networkMonitor.removeListener(this);
            downloadPromo();
        }
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Dispatches on the action's runtime type, with the first matching branch winning; other types
     * are ignored. OpenEvent uses the kiosk host's ActionUrlManager, while ActionUrlEvent uses the
     * injected field. Each successful navigation reports a NavigationEvent through
     * sendActionEvent.
     */
    protected void handleStorytellingAction(StorytellingAction storytellingAction) {
        if (storytellingAction instanceof OpenEvent) {
            ActionUrlManager actionUrlManager = kioskHost.getActionUrlManager();
            if (actionUrlManager != null) {
                // A relative link such as "page2.html" is resolved against the promo content, and
                // a URL with a scheme is passed through unchanged.
                String url = resolveUri(Uri.parse(((OpenEvent) storytellingAction).getUrl()));
                if (actionUrlManager.handleActionUrl(url)) {
                    sendActionEvent(url);
                } else {
                    logger.warn("Unhandled action uri: {}", storytellingAction);
                }
            }
        } else if (storytellingAction instanceof STOpenWebUrlAction) {
            STOpenWebUrlAction webUrlAction = (STOpenWebUrlAction) storytellingAction;
            String url = webUrlAction.getUrl();
            switch (webUrlAction.getTarget()) {
                case EXTERNAL:
                    ActivityUtils.openUrl(getActivity(), url);
                    sendActionEvent(url);
                    break;
                case INTERNAL:
                    // Controls are shown when either close or back is requested. Non-embedded
                    // pages go through ToolbarActivity navigation, and embedded ones open in the
                    // in-app browser.
                    boolean isEmbedded = webUrlAction.getMode() == STOpenWebUrlAction.Mode.EMBEDDED;
                    boolean showTitleBar = webUrlAction.getShowClose();
                    boolean showControls = showTitleBar || webUrlAction.getShowBack();
                    boolean allowOpenExternal = webUrlAction.isOpenExternalAllowed();
                    if (!isEmbedded) {
                        openPage(url, showTitleBar, showControls, allowOpenExternal);
                        break;
                    } else {
                        openInternalPage(url, InAppBrowserFragment.newInstance(url, null, showTitleBar, showControls, allowOpenExternal, false));
                        break;
                    }
            }
        } else if (storytellingAction instanceof ActionUrlEvent) {
            ActionUrlEvent actionUrlEvent = (ActionUrlEvent) storytellingAction;
            String actionUrl = actionUrlEvent.getUrl();
            if (actionUrlManager != null) {
                if (actionUrlManager.handleActionUrl(actionUrl)) {
                    sendActionEvent(actionUrl);
                } else {
                    logger.warn("Action url was not handled: {}", actionUrl);
                }
            }
        } else if (storytellingAction instanceof STOpenFileAction) {
            STOpenFileAction openFileAction = (STOpenFileAction) storytellingAction;
            // The file path is resolved the same way as OpenEvent URLs before either target uses
            // it.
            String url = resolveUri(Uri.parse(openFileAction.getPath()));
            switch (openFileAction.getTarget()) {
                case EXTERNAL:
                    try {
                        Uri uri = Uri.parse(url);
                        // When a local file URL points to an existing regular file and a Context
                        // is available, the URI becomes a FileProvider content URI with authority
                        // "<package name>.contentprovider"; otherwise the parsed URL is used as
                        // is.
                        if (LinkResolver.isLocalFile(url)) {
                            Context context = getContext();
                            File file = new File(URI.create(url));
                            if (file.exists() && file.isFile() && context != null) {
                                uri = FileProvider.getUriForFile(context, String.format("%s.contentprovider", new Object[]{context.getPackageName()}), file);
                            }
                        }
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the viewing
                        // app read the content URI.
                        intent.addFlags(1);
                        startActivity(intent);
                        break;
                    } catch (ActivityNotFoundException e) {
                        logger.warn("Could not open url externally: {}", e.getMessage(), e);
                        return;
                    }
                case INTERNAL:
                    boolean isEmbedded = openFileAction.getMode() == STOpenFileAction.Mode.EMBEDDED;
                    boolean showTitleBar = openFileAction.getShowClose();
                    // Unlike the web URL branch, only the back setting is passed as the fourth
                    // argument, so close alone doesn't turn it on.
                    boolean showStatusBar = openFileAction.getShowBack();
                    boolean allowOpenExternal = openFileAction.isOpenExternalAllowed();
                    if (!isEmbedded) {
                        openPage(url, showTitleBar, showStatusBar, allowOpenExternal);
                        break;
                    } else {
                        openInternalPage(url, InAppBrowserFragment.newInstance(url, null, showTitleBar, showStatusBar, allowOpenExternal, false));
                        break;
                    }
            }
        }
    }

    private void openInternalPage(String url, InAppBrowserFragment fragment) {
        FragmentActivity activity = getActivity();
        // Only a KioskActivity host opens the browser; any other host gets no page and no event.
        if (activity instanceof KioskActivity) {
            ((KioskActivity) activity).showInAppBrowser(fragment);
            sendActionEvent(url);
        }
    }

    private void openPage(String url, boolean showTitleBar, boolean showUrl, boolean showNativeControls) {
        FragmentActivity activity = getActivity();
        // Only a ToolbarActivity host navigates, and the event is sent only after navigation has
        // been requested.
        if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).navigate(url, false, showTitleBar, showUrl, showNativeControls);
            sendActionEvent(url);
        }
    }

    private void sendActionEvent(String url) {
        // When the host has no listener, the event is dropped.
        KioskListener kioskListener = kioskHost.getKioskListener();
        if (kioskListener != null) {
            kioskListener.onFirstEvent(new NavigationEvent(url));
        }
    }

    /**
     * Resolves a relative URI against the promo content; absolute URIs are returned unchanged.
     */
    private String resolveUri(Uri uri) {
        // A null or empty scheme counts as relative.
        if (TextUtils.isEmpty(uri.getScheme())) {
            return LinkResolver.resolveUri(contentProvider, uri, true);
        }
        return uri.toString();
    }

    /**
     * Forwards each StorytellingAction posted on the bus to the fragment that owns it.
     */
    private static final class PromoSubscriber {
        private final PromoFragment promoFragment;

        private PromoSubscriber(PromoFragment promoFragment) {
            this.promoFragment = promoFragment;
        }

        @Subscribe
        public void onStorytellingAction(StorytellingAction storytellingAction) {
            this.promoFragment.handleStorytellingAction(storytellingAction);
        }
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }
}
