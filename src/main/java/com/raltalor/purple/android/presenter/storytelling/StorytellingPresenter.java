/*
 * Presenter that drives a storytelling view: it loads the content's global script into the script
 * engine, publishes the content bundle, and turns bus events, action URLs and bookmark requests
 * into view calls. restoreState registers this presenter with the script engine and starts it.
 * onReady reads global.js, loads it, and only then pushes the bundle into contentBundleSubject.
 * attachView subscribes to that subject to build ToC options and show the bundle, and to
 * bookmarkUpdateSubject to refresh the bookmark icon. Action URLs reach handleActionUrl only
 * between onResume and onPause, while bus events reach BusEventListener between onCreate and
 * onDestroy.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlHandlers;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.purple.bookmarks.Bookmark;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Index;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.bundle.SharingProperties;
import com.raltalor.purple.android.commons.mvp.BasePresenter;
import com.raltalor.purple.android.commons.mvp.PresenterLifecycle;
import com.raltalor.purple.android.commons.util.UrlUtils;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.PresenterComponent;
import com.raltalor.purple.android.presenter.storytelling.model.ContentOpenFailedEvent;
import com.raltalor.purple.android.presenter.storytelling.model.PageIndex;
import com.raltalor.purple.android.presenter.storytelling.model.Placeholder;
import com.raltalor.purple.android.presenter.storytelling.model.SceneHolder;
import com.raltalor.purple.android.presenter.storytelling.model.StageHolder;
import com.raltalor.purple.android.presenter.storytelling.toc.TocOptions;
import com.raltalor.purple.android.presenter.storytelling.tracking.ContentUrlOpenedEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.ErrorEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.PageViewedEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.content.OpenContentEvent;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.scriptingengine.android.ScriptEngineListener;
import com.raltalor.purple.storytellingengine.android.widget.action.ActionUrlEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.OpenEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The presenter for presenting a content with the help of {@link StorytellingView2}
 */
public class StorytellingPresenter extends BasePresenter<StorytellingView2>
    implements ActionUrlHandler, ScriptEngineListener {

    private static final Logger logger = LoggerFactory.getLogger(StorytellingPresenter.class);

    /**
     * Holds the global-script subscription made in onReady. It is kept apart from disposables, so
     * clearView does not cancel a script load that is still running.
     */
    private final io.reactivex.disposables.CompositeDisposable scriptDisposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * View-bound subscriptions made in attachView. clearView clears them, and the next attachView
     * creates them again.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * View configuration, read fresh on each use, that supplies the bundle, content id, name and
     * alias, ToC settings and bookmark settings.
     */
    private final StorytellingViewConfig state;

    private final de.psdev.asyncotto.EventBus eventBus;

    private final ContentStore contentStorage;

    private final ActionUrlManager actionUrlManager;

    private final ScriptEngine scriptEngine;

    private final AnalyticsTracker eventDispatcher;

    private final ItemRepository bookmarkRepository;

    private final KioskManager kioskManager;

    private final PresenterComponent presenterInfo;

    private final AppConfigProvider appConfigProvider;

    private final PresenterMode presenterMode;

    /**
     * A BehaviorSubject replays its latest value to a new subscriber, so attachView gets the
     * bundle whether it subscribes before or after onReady emits it. An absent value makes the
     * attachView pipeline fail and show a load error.
     */
    private final io.reactivex.subjects.BehaviorSubject<com.google.common.base.Optional<ContentBundle>> contentBundleSubject =
        io.reactivex.subjects.BehaviorSubject.create();

    /**
     * The payload is ignored. Each emission only asks for the bookmark state of the current page
     * to be queried again and shown on the menu item.
     */
    private final io.reactivex.subjects.BehaviorSubject<Object> bookmarkUpdateSubject =
        io.reactivex.subjects.BehaviorSubject.create();

    private final BusEventListener busListener;

    // Presenter action URLs; a "key:" identifier names a content alias.
    private static final String END = "(?:[?#].*)?";
    private static final Pattern contentAliasPattern = Pattern.compile("purple://presenter/page/alias/([^/?#]+)" + END);
    /**
     * Only non-negative digit runs match, so "index/12" yields 12 and "index/-1" or "index/x" do
     * not match at all.
     */
    private static final Pattern pageIndexPattern = Pattern.compile("purple://presenter/page/index/(\\d+)" + END);
    private static final Pattern tocPattern = Pattern.compile("purple://presenter/toc/open" + END);
    /**
     * Group 1 is either a content alias or "." for the page currently shown, as handleShareUrl
     * interprets it.
     */
    private static final Pattern sharePattern = Pattern.compile("purple://presenter/share/([^/?#]+)" + END);
    private static final Pattern navigationPattern = Pattern.compile("purple://presenter/navigation/open" + END);
    private static final Pattern jumpToElementPattern = Pattern.compile("purple://presenter/content/([^/?#]+)/([^/?#]+)" + END);
    /**
     * A single segment cannot contain '/', so a URL with a target never matches this pattern. The
     * two jump patterns are therefore disjoint.
     */
    private static final Pattern jumpToElementNoTargetPattern = Pattern.compile("purple://presenter/content/([^/?#]+)" + END);
    /**
     * "key:intro" yields "intro". Because of ".+", a bare "key:" does not match and is treated as
     * a plain identifier.
     */
    private static final Pattern contentKeyPattern = Pattern.compile("key:(.+)");

    /**
     * Only stores its collaborators and creates the bus listener. Registration with the bus, the
     * script engine and the action URL manager happens later, in the lifecycle callbacks.
     */
    public StorytellingPresenter(final StorytellingViewConfig state,
            final PresenterComponent presenterInfo,
            final de.psdev.asyncotto.EventBus eventBus,
            final ContentStore contentStorage,
            final AppConfigProvider appConfigProvider,
            final ActionUrlManager actionUrlManager,
            final ScriptEngine scriptEngine,
            final AnalyticsTracker eventDispatcher,
            final ItemRepository bookmarkRepository,
            final PresenterMode presenterMode,
            final KioskManager kioskManager) {

        super();

        this.state = state;
        this.presenterInfo = presenterInfo;
        this.eventBus = eventBus;
        this.contentStorage = contentStorage;
        this.appConfigProvider = appConfigProvider;
        this.actionUrlManager = actionUrlManager;
        this.scriptEngine = scriptEngine;
        this.eventDispatcher = eventDispatcher;
        this.bookmarkRepository = bookmarkRepository;
        this.presenterMode = presenterMode;
        this.kioskManager = kioskManager;
        this.busListener = new BusEventListener(this);
    }

    @Override
    public void restoreState(final PresenterLifecycle lifecycle) {
        super.restoreState(lifecycle);
        // The listener is added before init, so a readiness callback raised during init still
        // reaches onReady.
        scriptEngine.addListener(this);
        scriptEngine.init();
    }

    @Override
    public void attachView(final StorytellingView2 view) {
        super.attachView(view);

        // Pipeline: take the latest bundle on a computation thread, derive the ToC options from
        // its navigation nodes, and hand the bundle and options to the view on the main thread.
        disposables.add(
            contentBundleSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(bundleOptional -> {
                    if (bundleOptional.isPresent()) {
                        final ContentBundle bundle = bundleOptional.get();
                        final Navigation navigation = BundleUtils.getNavigation(bundle);
                        // A ToC needs at least two navigation nodes. A bundle with a single node
                        // gets no ToC button even when the config enables it.
                        boolean hasNavigation = navigation != null && navigation.getNavigationNodes().size() > 1;

                        boolean hasPageLabelInTocNodes = false;
                        boolean hasIconInTocNodes = false;
                        boolean hasTextInTocNodes = false;
                        final boolean tocEnabled = state.isTocButtonEnabled();
                        if (hasNavigation) {
                            final List<NavigationNode> navigationNodes = navigation.getNavigationNodes();
                            // The loop stops early once all three flags are true. If the first
                            // node already has a page label, an icon and a title, only one node is
                            // examined.
                            for (int i = 0, navigationNodesSize = navigationNodes.size();
                                 i < navigationNodesSize && (!hasPageLabelInTocNodes || !hasIconInTocNodes || !hasTextInTocNodes);
                                 i++) {
                                final NavigationNode navigationNode = navigationNodes.get(i);
                                if (!TextUtils.isEmpty(navigationNode.getPageLabel())) {
                                    hasPageLabelInTocNodes = true;
                                }
                                if (!TextUtils.isEmpty(navigationNode.getIconUrl())) {
                                    hasIconInTocNodes = true;
                                }
                                String titles = BundleUtils.toText(navigationNode.getTitles());
                                String sections = BundleUtils.toText(navigationNode.getSections());
                                // Titles or sections alone are enough. A node with empty titles
                                // but a non-empty section still counts as having text.
                                if (!TextUtils.isEmpty(titles) || !TextUtils.isEmpty(sections)) {
                                    hasTextInTocNodes = true;
                                }
                            }

                        }
                        // Page labels are shown only when the config allows them and some node has
                        // one. The icon and text flags come from the nodes alone, and the style
                        // comes from the config.
                        final TocOptions tocOptions = new TocOptions(
                            hasNavigation && tocEnabled,
                            state.isTocPageLabelsEnabled() && hasPageLabelInTocNodes,
                            hasIconInTocNodes,
                            hasTextInTocNodes,
                            state.getTocStyle());
                        return Pair.create(bundle, tocOptions);
                    } else {
                        // Throwing here sends the error to the consumer below, which shows the
                        // load error. In RxJava this also ends the subscription until the next
                        // attachView.
                        throw new IllegalStateException("No content bundle available");
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(v -> {
                        view.showContentBundle(v.first);
                        view.showViewConfig(v.second);
                    },
                    throwable -> {
                        logger.warn("Error configuring view: {}", throwable.getMessage(), throwable);
                        view.showLoadError();
                    })
        );

        // Each signal runs on an io thread and pairs the content id with the current page index.
        // When the view has no current content, the inner observable is empty, zipWith emits
        // nothing, and the icon is left unchanged.
        disposables.add(
            bookmarkUpdateSubject.observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(input -> {
                    return io.reactivex.Observable.just(state.getContentId())
                        .zipWith(
                            io.reactivex.Observable.just(com.google.common.base.Optional.fromNullable(view.getCurrentContent()))
                                .filter(com.google.common.base.Optional::isPresent)
                                .map(com.google.common.base.Optional::get)
                                .map(Content::getPageIndex),
                            Pair::create)
                        .flatMapSingle(ids -> bookmarkRepository.fetchItems(ids.first, ids.second).first(Collections.emptyList()));
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(libraryDataItems -> {
                    // No stored bookmark for this page means the menu offers adding one. Any
                    // stored item means it offers removal.
                    if (libraryDataItems.isEmpty()) {
                        view.showBookmarkAdd();
                    } else {
                        view.showBookmarkRemove();
                    }
                    view.setBookmarkChecked(true);
                }, throwable -> logger.warn("Could not update bookmark menu item: {}", throwable))
            );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The bus stays registered from onCreate to onDestroy, which is longer than the action URL
        // handler, registered only from onResume to onPause.
        eventBus.register(busListener);
    }

    @Override
    public void onPause() {
        // Unregistering before the base pause means no action URL reaches this presenter while it
        // is paused.
        actionUrlManager.removeActionUrlHandler(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(busListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    public void clearView() {
        super.clearView();
        // Only the view subscriptions are disposed. Both subjects keep their latest value, so a
        // later attachView replays the bundle and rebuilds the view state.
        disposables.clear();
    }

    @Override
    public void onFirstAttach() {
        // Shuts the script engine down and detaches this listener before the base class runs.
        // restoreState is where both are set up again.
        scriptEngine.destroy();
        scriptEngine.removeListener(this);
        super.onFirstAttach();
    }

    @Override
    public boolean handleActionUrl(final ActionUrl actionUrl) {
        logger.warn("handleActionUrl[actionUrl={}]", actionUrl);
        // Requires an attached view. The handler is registered only between onResume and onPause.
        com.google.common.base.Preconditions.checkNotNull(view, "mView cannot be null");
        final Uri uri = actionUrl.getUri();
        final String url = uri.toString();
        final Matcher contentAliasMatcher = contentAliasPattern.matcher(url);
        final Matcher pageIndexMatcher = pageIndexPattern.matcher(url);
        final Matcher shareMatcher = sharePattern.matcher(url);
        final Matcher navigationMatcher = navigationPattern.matcher(url);
        // Without a bundle the index is null. Alias and page-index URLs then skip their branches,
        // find no later match, and are reported as unhandled.
        final ContentBundle contentBundle = state.getContentBundle();
        final Index index = contentBundle != null ? contentBundle.getIndex() : null;
        if (contentAliasMatcher.matches() && index != null) {
            final String alias = contentAliasMatcher.group(1);
            final Content content = index.findContentByAlias(alias);
            if (content != null) {
                this.view.showContent(content);
            }
            // Returns true even when no page has that alias, so the URL counts as handled and
            // nothing is shown.
            return true;
        } else if (pageIndexMatcher.matches() && index != null) {
            // The pattern guarantees digits, but a digit run beyond the int range makes
            // Integer.valueOf throw NumberFormatException.
            final int pageIndex = Integer.valueOf(pageIndexMatcher.group(1));
            final Content content = index.findContentByPageIndex(pageIndex);
            if (content != null) {
                this.view.showContent(content);
            }
            return true;
        } else if (tocPattern.matcher(url).matches()) {
            final Navigation navigation = BundleUtils.getNavigation(contentBundle);
            // Uses the same rule as attachView: more than one navigation node is needed for a ToC.
            final boolean hasNavigation = navigation != null && navigation.getNavigationNodes().size() > 1;
            if (hasNavigation) {
                this.view.showTableOfContents();
            } else {
                logger.warn("No ToC available for: {}", state.getContentName());
            }
            return true;
        } else if (shareMatcher.matches()) {
            final String alias = shareMatcher.group(1);
            // A share URL that handleShareUrl rejects is not tried as a jump-to-element URL,
            // because the else-if chain ends here and the method returns false.
            if (handleShareUrl(alias)) {
                return true;
            }
        } else if (navigationMatcher.matches()) {
            // open navigation
            view.showNavigation();
            return true;
        } else if (handleJumpToElementUrl(uri)) {
            return true;
        }
        return false;
    }

    @Override
    public void onReady(final ScriptEngine scriptEngine) {
        // The file is read on an io thread and handled on the main thread. take(1) ends the stream
        // after the single value that readGlobalScript produces.
        final io.reactivex.Observable<String> globalScript = readGlobalScript().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).take(1L);
        scriptDisposables.add(globalScript.subscribe(script ->
            {
                // The script is loaded before the bundle is emitted, so the view never receives a
                // bundle before the global script is in the engine. A missing file yields an empty
                // script and still emits.
                scriptEngine.loadGlobalScript(script);
                contentBundleSubject.onNext(com.google.common.base.Optional.of(state.getContentBundle()));
            },
            throwable -> {
                // A read failure is tracked as an ErrorEvent with the content id and name when an
                // analytics tracker is present.
                logger.error(throwable.getMessage(), throwable);
                // Analytic Event post error.
                if (this.eventDispatcher != null) {
                    final String id = state.getContentId();
                    final String name = state.getContentName();
                    this.eventDispatcher.track(new ErrorEvent(id, name));
                }
                // Show error to user
                if (this.view != null) {
                    this.view.showLoadError();
                } else {
                    // With no view attached, an absent value is stored instead. The next
                    // attachView then fails in its map step and shows the load error.
                    contentBundleSubject.onNext(com.google.common.base.Optional.absent());
                }
            },
            () -> logger.debug("Global js loaded")
            )
        );
    }

    /** The page shown again when the reader resumes counts as viewed. */
    public void updateCurrentContent(final String contentId, final String contentName, final Content content) {
        // Nothing is tracked when no analytics tracker was supplied.
        if (eventDispatcher != null) {
            eventDispatcher.track(new PageViewedEvent(contentId, contentName, content));
        }
    }

    public void refreshBookmarkItem() {
        updateBookmarkMenuItem();
    }

    public void updateBookmarkMenuItem() {
        logger.debug("updateBookmarkMenuItem");
        // Requires an attached view. Nothing happens at all when there is no bookmark repository.
        com.google.common.base.Preconditions.checkNotNull(view);
        if (bookmarkRepository != null) {
            final boolean isBookmarkEnabled = state.isBookmarkToggleEnabled();
            final boolean isBookmarked = view.isBookmarked();
            // Only when the toggle is enabled and the page is bookmarked is the repository
            // queried, through the subject, to choose between the add and remove icon. For
            // example, with the toggle disabled and the page bookmarked, the view gets
            // setBookmarkChecked(true) directly and no query runs.
            if (isBookmarkEnabled && isBookmarked) {
                logger.debug("updateBookmarkMenuItem -> update Icon");
                bookmarkUpdateSubject.onNext(new Object());
            } else {
                logger.debug("updateBookmarkMenuItem -> update visibility: {}", isBookmarked);
                view.setBookmarkChecked(isBookmarked);
            }
        }
    }

    public void applyBookmarkAction(final Bitmap screenshot, final BookmarkAction bookmarkAction) {
        // The whole action runs on an io thread and blocks there on the repository. On success the
        // screenshot is recycled on the main thread, so the caller must not use the bitmap once
        // this has completed.
        io.reactivex.Completable.fromAction(() -> {
            com.google.common.base.Preconditions.checkNotNull(this.view);
            final String title = state.getContentId();
            final Content content = this.view.getCurrentContent();
            if (content != null) {
                final int pageIndex = content.getPageIndex();
                // An empty list stands in when the repository emits nothing, so isExistingItem is
                // then false.
                List<LibraryItem> libraryDataItems = bookmarkRepository.fetchItems(title, pageIndex).blockingFirst(Collections.emptyList());
                boolean isExistingItem = !libraryDataItems.isEmpty();
                switch (bookmarkAction) {
                    case TOGGLE:
                        if (isExistingItem) {
                            bookmarkRepository.isItemStored(title, pageIndex);
                        } else {
                            // Passing no state makes addBookmarkWithState read the page state from
                            // the view itself.
                            addBookmark(screenshot, title, content);
                        }
                        break;
                    case ADD_ALWAYS:
                        // This local variable shadows the state field for the rest of the case. It
                        // stays null when the page state cannot be serialized.
                        byte[] state = null;
                        try {
                            state = this.view.getPageState().toBytes();
                        } catch (IOException e) {
                            logger.warn("Could not set state of bookmark: {}", e, e);
                        }
                        boolean isDuplicate = false;
                        for (final LibraryItem item : libraryDataItems) {
                            // Duplicates are detected by comparing page-state bytes. Arrays.equals
                            // treats two nulls as equal, so if the state could not be read, any
                            // existing item with null state counts as a duplicate.
                            isDuplicate |= Arrays.equals(item.getState(), state);
                        }
                        // A duplicate skips the insert. The break leaves the switch directly.
                        if (isDuplicate) {
                            logger.warn("bookmark already exists");
                            break;
                        } else {
                            // With stored states A and B and current state C, a new bookmark is
                            // added. With current state A, nothing is added.
                            addBookmarkWithState(screenshot, title, content, state);
                        }
                        break;
                    case REMOVE:
                        if (isExistingItem) {
                            bookmarkRepository.isItemStored(title, pageIndex);
                        }
                        break;
                    case ADD_ONCE:
                        // Adds only when the page has no bookmark yet, whatever page state the
                        // existing one holds.
                        if (!isExistingItem) {
                            addBookmark(screenshot, title, content);
                        }
                        break;
                    default:
                        break;
                }
            }

            // The refresh is signalled even when there is no current content. The refresh pipeline
            // then emits nothing, because it needs a current page.
            bookmarkUpdateSubject.onNext(new Object());

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(() -> {
                if (screenshot != null) {
                    screenshot.recycle();
                }
            }, throwable -> logger.error("Error creating bookmark: {}", throwable));
    }

    public void postContentEvent(final String name, final String url, final com.raltalor.purple.android.commons.bundle.Content content) {
        // Tracks an open-content analytics event built from the given name, URL and content.
        eventDispatcher.track(new OpenContentEvent(name, url, content));
    }

    /**
     * "." selects the page currently shown. Any other alias is looked up in the bundle index,
     * which requires a bundle to be present.
     */
    protected boolean handleShareUrl(final String alias) {
        com.google.common.base.Preconditions.checkNotNull(this.view);
        if (!TextUtils.isEmpty(alias)) {
            final Content content;
            if (".".equals(alias)) {
                content = this.view.getCurrentContent();
            } else {
                content = state.getContentBundle().getIndex().findContentByAlias(alias);
            }
            if (content != null) {
                final SharingProperties sharing = content.getSharing();
                if (sharing != null) {
                    final String url;
                    // Without an external URL, one is built from the configured issue URL prefix,
                    // with the issue id and the content alias appended as encoded path segments.
                    // For issue "i1" and alias "p3" that is the prefix followed by "/i1/p3".
                    if (TextUtils.isEmpty(sharing.getExternalUrl())) {
                        final AppConfig config = appConfigProvider.getConfig();
                        // With no app config, the prefix is the empty string and only the two path
                        // segments are appended to it.
                        final String protocol = config != null ? config.getIssueUrlPrefix() : "";
                        final String issue = IssueUrlUtils.extractIssueId(state.getContentId());
                        final String contentAlias = content.getAlias();
                        final Uri.Builder builder = Uri.parse(protocol).buildUpon();
                        builder.appendPath(issue);
                        builder.appendPath(contentAlias);
                        url = builder.toString();
                    } else {
                        url = sharing.getExternalUrl();
                    }
                    final String text;
                    if (sharing.getText() != null) {
                        // Share text "Read this" becomes "Read this " followed by the URL. Without
                        // share text, only the URL is shared.
                        text = String.format("%s %s", sharing.getText(), url);
                    } else {
                        text = url;
                    }
                    this.view.shareContent(text, url);
                    return true;
                }
            }
        }
        // Reached when the alias is empty, no page matches it, or the page has no sharing
        // properties.
        return false;
    }

    protected boolean handleJumpToElementUrl(final Uri uri) {
        com.google.common.base.Preconditions.checkNotNull(view);
        final String url = uri.toString();
        final Matcher jumpToElementMatcher = jumpToElementPattern.matcher(url);
        final Matcher jumpToElementNoTargetMatcher = jumpToElementNoTargetPattern.matcher(url);

        final String contentIdentifier;
        final String id;

        // Group 1 identifies the content and the optional group 2 the target page. A URL matching
        // neither pattern is left for other handlers.
        if (jumpToElementMatcher.matches()) {
            contentIdentifier = jumpToElementMatcher.group(1);
            id = jumpToElementMatcher.group(2);
        } else if (jumpToElementNoTargetMatcher.matches()) {
            contentIdentifier = jumpToElementNoTargetMatcher.group(1);
            id = null;
        } else {
            return false;
        }

        final Matcher contentKeyMatcher = contentKeyPattern.matcher(contentIdentifier);
        // A "key:" identifier must equal this content's alias. Any other identifier must be
        // "current" or this content's issue id. Otherwise the URL is declined so another handler
        // may take it.
        if (contentKeyMatcher.matches()) {
            // found content alias
            final String contentAlias = contentKeyMatcher.group(1);
            if (!contentAlias.equals(state.getContentAlias())) {
                return false;
            }
        } else if (!("current".equals(contentIdentifier) || contentIdentifier.equals(IssueUrlUtils.extractIssueId(state.getContentId())))) {
            return false;
        }

        logger.debug("jump to element url: {}", uri);

        final String fragment = uri.getFragment();
        // The alignment comes from the "align" query parameter and applies to whichever jump
        // follows.
        final JumpToElementAlignment jumpToElementAlignment = JumpToElementAlignment.parse(uri.getQueryParameter("align"));

        // With no target, a "current" identifier is declined. Any other accepted identifier with a
        // fragment opens the first page, index 0, at that fragment. Without a fragment, the URL is
        // declined.
        if (TextUtils.isEmpty(id)) {
            // no target, go to first page and jump to fragment
            if ("current".equals(contentIdentifier)) {
                return false;
            }
            if (!TextUtils.isEmpty(fragment)) {
                final Content content = state.getContentBundle().getIndex().findContentByPageIndex(0);
                if (content != null) {
                    view.showContentAt(content, JumpTarget.create(fragment, jumpToElementAlignment));
                    return true;
                } else {
                    logger.warn("Unknown page for jump to element url: {}", id);
                }
            }
        } else if ("current".equals(id)) {
            // jump to fragment on current page
            if (TextUtils.isEmpty(fragment)) {
                // nothing to jump to, but the url counts as handled
                return true;
            } else {
                view.jumpToFragment(fragment, jumpToElementAlignment);
                return true;
            }
        } else {
            // page and fragment
            final Index index = state.getContentBundle().getIndex();
            final Matcher idKeyMatcher = contentKeyPattern.matcher(id);
            final Content content;
            if (idKeyMatcher.matches()) {
                final String alias = idKeyMatcher.group(1);
                content = index.findContentByAlias(alias);
            } else {
                content = index.findContentById(id);
            }
            if (content != null) {
                view.showContentAt(content, JumpTarget.create(fragment, jumpToElementAlignment));
                return true;
            } else {
                logger.warn("Unknown page for jump to element url: {}", id);
            }
        }
        return false;
    }

    /**
     * Ignored while no view is attached. It assumes a bundle with an index is present.
     */
    void jumpToPageId(final String pageId) {
        if (this.view != null) {
            final Content content = state.getContentBundle().getIndex().findContentById(pageId);
            if (content != null) {
                this.view.showContent(content);
            } else {
                logger.warn("Cannot jump to page: page with id {} not found", pageId);
            }
        }
    }

    void jumpToPageIndex(int pageIndex) {
        if (this.view != null) {
            // Looks the page up by its index in the bundle. An unknown index is only logged.
            final Content content = state.getContentBundle().getIndex().findContentByPageIndex(pageIndex);
            if (content != null) {
                this.view.showContent(content);
            } else {
                logger.warn("Cannot jump to page: page with index {} not found", pageIndex);
            }
        }
    }

    /**
     * For an OpenEvent the order is: track analytics, try a jump-to-element URL, let the view open
     * the URI unless the event is external, and finally pass it to the action URL manager. Each
     * step stops the chain once it succeeds.
     */
    void handleStorytellingAction(final StorytellingAction action) {
        if (this.view == null) {
            return;
        }
        logger.debug("onStorytellingAction[action={}]", action);
        if (action instanceof OpenEvent) {
            final OpenEvent openEvent = (OpenEvent) action;
            final String url = openEvent.getUrl();
            final Uri uri = Uri.parse(url);
            postOpenActionEvent(url);
            if (handleJumpToElementUrl(uri)) {
                return;
            }
            if (!openEvent.isExternal() && this.view.tryOpenUri(uri, openEvent.shouldAnimate(), openEvent.isModal())) {
                return;
            }
            if (this.actionUrlManager != null && !this.actionUrlManager.handleActionUrl(uri.toString())) {
                logger.warn("OpenEvent was not handled: {}", openEvent);
            }
        } else if (action instanceof STOpenWebUrlAction) {
            final STOpenWebUrlAction a = (STOpenWebUrlAction) action;
            switch (a.getTarget()) {
                case INTERNAL:
                    final String url = a.getUrl();
                    // Modal mode opens the page modally. The navigation is shown when either close
                    // or back is requested, and the second argument marks the URL as opened
                    // internally.
                    final boolean isModal = a.getMode() == STOpenWebUrlAction.Mode.MODAL;
                    final boolean shouldShowToolbar = a.getShowClose();
                    final boolean shouldShowNavigation = shouldShowToolbar || a.getShowBack();
                    final boolean shouldShowFullscreen = a.getShowFullscreen();
                    view.openWebUrl(url,
                            true,
                            shouldShowToolbar,
                            shouldShowNavigation,
                            shouldShowFullscreen,
                            isModal);
                    break;
                case EXTERNAL:
                    view.showMessage(a.getUrl());
                    break;
                default:
                    break;
            }
        } else if (action instanceof ActionUrlEvent) {
            if (this.actionUrlManager != null) {
                final String url = ((ActionUrlEvent) action).getUrl();
                if (!this.actionUrlManager.handleActionUrl(url)) {
                    logger.warn("Action url was not handled: {}", url);
                }
            }
        } else if (action instanceof STOpenFileAction) {
            final STOpenFileAction a = (STOpenFileAction) action;
            final String path = a.getPath();
            // Only the INTERNAL and EXTERNAL targets are handled. Any other target does nothing.
            switch (a.getTarget()) {
                case INTERNAL:
                    final boolean isModal = a.getMode() == STOpenFileAction.Mode.MODAL;
                    final boolean shouldShowToolbar = a.getShowClose();
                    final boolean shouldShowNavigation = shouldShowToolbar || a.getShowBack();
                    final boolean shouldShowFullscreen = a.getShowFullscreen();
                    view.openWebUrl(path,
                            true,
                            shouldShowToolbar,
                            shouldShowNavigation,
                            shouldShowFullscreen,
                            isModal);
                    break;
                case EXTERNAL:
                    view.openExternalFile(path);
                    break;
            }
        }
    }

    /**
     * Records an ErrorEvent for this content, or nothing when no analytics tracker exists.
     */
    void postContentOpenFailed() {
        if (this.eventDispatcher != null) {
            final String id = state.getContentId();
            final String name = state.getContentName();
            this.eventDispatcher.track(new ErrorEvent(id, name));
        }
    }

    void openPurchaseScreen() {
        final String issueId = IssueUrlUtils.extractIssueId(state.getContentId());
        actionUrlManager.handleActionUrl(String.format(Locale.ENGLISH, "purple://kiosk/issue/%s/purchase", issueId));
    }

    /**
     * Nothing is done when the engine reports that it was destroyed.
     */
    @Override
    public void onDestroy(final ScriptEngine scriptEngine) {

    }

    /**
     * Skipped without an analytics tracker or an attached view. The event records the opened URL
     * together with the current page.
     */
    private void postOpenActionEvent(final String openUrl) {
        if (this.eventDispatcher != null && this.view != null) {
            final Content content = this.view.getCurrentContent();
            final String id = state.getContentId();
            final String name = state.getContentName();
            this.eventDispatcher.track(new ContentUrlOpenedEvent(openUrl, id, name, content));
        }
    }

    /**
     * The callable runs only on subscription. An IOException yields an empty script, so a missing
     * global.js still lets the bundle be emitted, while any other exception reaches onReady's
     * error handler.
     */
    private io.reactivex.Observable<String> readGlobalScript() {
        return io.reactivex.Observable.fromCallable(() -> {
            try (final InputStreamReader fileReader =
                     new InputStreamReader(contentStorage.openStream("global.js"), Charsets.UTF_8)) {
                return com.google.common.io.CharStreams.toString(fileReader);
            } catch (IOException e) {
                logger.debug("Could not find global javascript. {}", e.getMessage());
                return "";
            }
        });
    }

    private void addBookmark(final Bitmap screenshot, final String title, final Content content) {
        addBookmarkWithState(screenshot, title, content, null);
    }

    /**
     * Section and title depend on the mode. KIOSK uses the page's sections and titles, and CHANNEL
     * uses the publication name and the issue description from the kiosk, fetched with a blocking
     * call. Any other mode leaves both empty.
     */
    private void addBookmarkWithState(final Bitmap screenshot, final String title, final Content content, final byte[] state) {
        final LibraryItem dataItem = new Bookmark();
        String category = "";
        String description = "";
        if (presenterMode == PresenterMode.KIOSK) {
            category = BundleUtils.toText(content.getSections());
            description = BundleUtils.toText(content.getTitles());
        } else if (presenterMode == PresenterMode.CHANNEL) {
            final Kiosk kiosk = kioskManager.getKiosk().blockingFirst();
            final String issue = IssueUrlUtils.extractIssueId(this.state.getContentId());
            ChannelItem issueEntry = KioskUtils.findIssueById(kiosk, issue);
            if (issueEntry != null) {
                // The kiosk entry found must be an Issue, or this cast throws ClassCastException.
                category = ((Issue) issueEntry).getPublication().getDisplayName();
                description = issueEntry.getDescription();
            }
        } else {
            logger.warn("Unknown presenter mode: {}", presenterMode);
        }

        dataItem.setPresenter(this.presenterInfo.getPresenterFactory().getPresenterName());
        dataItem.setSection(category);
        dataItem.setTitle(description);
        dataItem.setPage(content.getPageIndex());
        dataItem.setPageLabel(content.getPageLabel());
        // The parameter state shadows the field here, so the view config is accessed as
        // this.state. A null state means the page state is read now, and if that fails the state
        // stays unset.
        if (state == null) {
            try {
                dataItem.setState(this.view.getPageState().toBytes());
            } catch (IOException e) {
                logger.warn("Could not set state of bookmark: {}", e, e);
            }
        } else {
            dataItem.setState(state);
        }

        dataItem.setContentId(title);
        dataItem.setContentName(this.state.getContentName());
        // The image type is compared case-insensitively. "thumbnail" stores the local file path of
        // the page thumbnail if it resolves, "screenshot" stores the bitmap, and any other value
        // stores no image.
        final String bookmarksImageType = this.state.getBookmarksImageType();
        if ("thumbnail".equalsIgnoreCase(bookmarksImageType)) {
            final String thumbnailUrl = content.getThumbnailUrl();
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                try {
                    dataItem.setThumbnailPath(contentStorage.resolvePath(UrlUtils.toFileName(thumbnailUrl)));
                } catch (FileNotFoundException e) {
                    logger.warn("Could not find thumbnail {}", thumbnailUrl);
                }
            }
        } else if ("screenshot".equalsIgnoreCase(bookmarksImageType)) {
            dataItem.setThumbnail(screenshot);
        }
        bookmarkRepository.addItem(dataItem);
    }

    @Override
    public boolean handleActionUrl(final Uri uri) {
        return ActionUrlHandlers.handleUri(this, uri);
    }

    /**
     * Selects what applyBookmarkAction does. ADD_ALWAYS adds unless a bookmark with the same page
     * state exists, and ADD_ONCE adds only when the page has no bookmark.
     */
    enum BookmarkAction {
        TOGGLE,
        ADD_ALWAYS,
        REMOVE,
        ADD_ONCE
    }

    static final class BusEventListener {

        private final StorytellingPresenter presenter;

        private BusEventListener(final StorytellingPresenter presenter) {
            this.presenter = presenter;
        }

        @com.squareup.otto.Subscribe
        public void onJumpToPage(final JumpToPageEvent event) {
            this.presenter.jumpToPageId(event.getPageId());
        }

        @com.squareup.otto.Subscribe
        public void onStorytellingAction(final StorytellingAction action) {
            this.presenter.handleStorytellingAction(action);
        }

        @com.squareup.otto.Subscribe
        public void onContentOpenFailedEvent(final ContentOpenFailedEvent event) {
            this.presenter.postContentOpenFailed();
        }

        @com.squareup.otto.Subscribe
        public void onPurchaseScreenEvent(final Placeholder event) {
            this.presenter.openPurchaseScreen();
        }

        @com.squareup.otto.Subscribe
        public void onJumpToPageIndex(final PageIndex event) {
            this.presenter.jumpToPageIndex(event.getIndex());
        }

        /**
         * Scene and stage start events are received but cause no action.
         */
        @com.squareup.otto.Subscribe
        public void onSceneStarted(final SceneHolder sceneHolder) {
        }

        @com.squareup.otto.Subscribe
        public void onStageStarted(final StageHolder stageHolder) {
        }

    }

}
