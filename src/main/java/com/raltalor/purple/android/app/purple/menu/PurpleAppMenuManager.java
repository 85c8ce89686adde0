/*
 * Keeps the app's navigation menu as a reactive stream. It loads the menu from a downloaded
 * resource file, falls back to a bundled default, and publishes the result through a
 * BehaviorProcessor. Subscribers get the menu minus entries rejected by any registered filter
 * handler, the manager itself among them. A second processor holds the active URL, and combining
 * it with the menu yields the active entry. A third processor holds the current-issue flags. The
 * menu reloads whenever the font loader reports that resources changed.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.app.Application;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.FontLoader.FontListener;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.menu.AppMenuManager.FilterHandler;
import com.raltalor.purple.android.app.menu.CurrentIssueState;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.bundle.Navigation;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import mu.KLogging;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Serializer;

/**
 * {@link AppMenuManager} implementation of Purple.
 */
public final class PurpleAppMenuManager implements FontListener, AppMenuManager, FilterHandler {

    /**
     * Only supplies the KLogging logger used by the load and error paths below.
     */
    public static final Companion Companion = new Companion();
    @NotNull
    private final Application application;
    @NotNull
    private final FontLoader appResourcesManager;
    @NotNull
    private final AppConfig appConfigurationManager;
    @NotNull
    private final Serializer serializer;
    @NotNull
    private final ErrorReporter errorReporter;
    /**
     * Created without a default, so subscribers wait for the first successful load, and getValue
     * returns null until then. It always holds the unfiltered menu.
     */
    @NotNull
    private final BehaviorProcessor<AppMenu> appMenu;
    /**
     * The first constructor argument is group visibility and the second is item active, as the
     * copy calls in the setters show.
     */
    @NotNull
    private final BehaviorProcessor<CurrentIssueState> currentIssueState;
    /**
     * Starts absent so combineLatest can emit as soon as a menu arrives, before any entry has been
     * set active.
     */
    @NotNull
    private final BehaviorProcessor<Optional<String>> activeMenuEntryUrl;
    /**
     * Emits again whenever either the menu or the URL changes, but nothing before appMenu has its
     * first value, because combineLatest needs a value from both sources.
     */
    @NotNull
    private final Flowable<Optional<AppMenuEntry>> activeMenuEntry;
    /**
     * Copy-on-write lets handlers be added or removed while isFiltered iterates on an io thread.
     * Being a set, registering the same handler twice keeps one copy.
     */
    @NotNull
    private final Set<FilterHandler> filterHandlers;

    public PurpleAppMenuManager(@NotNull Application application, @NotNull FontLoader appResourcesManager,
                                @NotNull AppConfig appConfigurationManager, @NotNull Serializer serializer,
                                @NotNull ErrorReporter errorReporter) {
        this.application = application;
        this.appResourcesManager = appResourcesManager;
        this.appConfigurationManager = appConfigurationManager;
        this.serializer = serializer;
        this.errorReporter = errorReporter;
        BehaviorProcessor<AppMenu> processor = BehaviorProcessor.create();
        this.appMenu = processor;
        BehaviorProcessor<CurrentIssueState> processor2 = BehaviorProcessor.createDefault(new CurrentIssueState(false, false));
        this.currentIssueState = processor2;
        BehaviorProcessor<Optional<String>> processor3 = BehaviorProcessor.createDefault(Optional.<String>absent());
        this.activeMenuEntryUrl = processor3;
        Flowable<Optional<AppMenuEntry>> activeMenuEntry2 = Flowable.combineLatest(this.appMenu, this.activeMenuEntryUrl,
                new ActiveMenuEntryFunction());
        this.activeMenuEntry = activeMenuEntry2;
        this.filterHandlers = new CopyOnWriteArraySet<>();
        // Registering as the listener lets later resource downloads trigger onResult and a reload.
        this.appResourcesManager.setFontListener(this);
        // The manager's own feature rules go through the same filter path as external handlers.
        this.filterHandlers.add(this);
        // The resources in place now give the first menu; later changes reload it.
        loadMenu();
    }

    @Override
    public void onError(@NotNull Exception e) {
        // The menu loaded so far stays in place.
    }

    @Override
    public void onResult(boolean changed) {
        // An unchanged result keeps the current menu and skips a redundant reload.
        if (changed) {
            loadMenu();
        }
    }

    @Override
    @NotNull
    public Flowable<Optional<AppMenuEntry>> getActiveMenuEntry() {
        // hide keeps callers from casting back to the underlying Flowable chain.
        Flowable<Optional<AppMenuEntry>> entry = this.activeMenuEntry.hide();
        return entry;
    }

    @Override
    @NotNull
    public Flowable<AppMenu> getAppMenu() {
        // Filtering runs on an io thread for each emission and is never stored back. A handler
        // added later therefore only takes effect on the next emission, for example after
        // refreshAppMenu.
        Flowable<AppMenu> menu = this.appMenu.hide().observeOn(Schedulers.io()).map(new Function<AppMenu, AppMenu>() {
            @Override
            public AppMenu apply(AppMenu it) {
                List<AppMenuEntry> entries = new ArrayList<>();
                for (AppMenuEntry appMenuEntry : it.getEntries()) {
                    if (!isFiltered(appMenuEntry)) {
                        entries.add(appMenuEntry);
                    }
                }
                return it.copy(it.getNavigationHeader(), entries, it.getNavigationFooter());
            }
        });
        return menu;
    }

    @Override
    @NotNull
    public Flowable<CurrentIssueState> getCurrentIssueState() {
        Flowable<CurrentIssueState> state = this.currentIssueState.hide();
        return state;
    }

    @Override
    public AppMenuEntry getMenuEntryForTargetUrl(@NotNull String targetUrl) {
        // Searches the unfiltered menu, so an entry hidden by a filter can still be returned. The
        // first case-insensitive match wins, and null comes back when no menu is loaded or nothing
        // matches.
        AppMenu menu = this.appMenu.getValue();
        if (menu != null) {
            List<AppMenuEntry> entries = menu.getEntries();
            if (entries != null) {
                for (AppMenuEntry appMenuEntry : entries) {
                    if (StringsKt.equals(appMenuEntry.getUrl(), targetUrl, true)) {
                        return appMenuEntry;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void refreshAppMenu() {
        AppMenu menu = this.appMenu.getValue();
        if (menu != null) {
            // Re-emitting the same menu makes getAppMenu subscribers rerun every filter, picking
            // up handler or configuration changes.
            this.appMenu.onNext(menu);
        }
    }

    @Override
    public void setActiveMenuEntry(@NotNull String targetUrl) {
        BehaviorProcessor<CurrentIssueState> processor = this.currentIssueState;
        CurrentIssueState state = processor.getValue();
        if (state != null) {
            // Picking a menu entry clears the current-issue item flag but keeps group visibility
            // as it was.
            this.currentIssueState.onNext(state.copy(state.isGroupVisible(), false));
        }
        // fromNullable turns a null URL into absent, which makes the active entry absent.
        this.activeMenuEntryUrl.onNext(Optional.fromNullable(targetUrl));
    }

    @Override
    public void setCurrentIssueItemActive() {
        // Sets both flags true, so it also shows the group regardless of its previous visibility.
        this.currentIssueState.onNext(new CurrentIssueState(true, true));
    }

    @Override
    public void setCurrentIssueGroupVisible(boolean visible) {
        BehaviorProcessor<CurrentIssueState> processor = this.currentIssueState;
        CurrentIssueState state = processor.getValue();
        if (state != null) {
            this.currentIssueState.onNext(state.copy(visible, state.isItemActive()));
        }
    }

    /**
     * Returns true to hide the entry. The first matching pattern decides. Feature URLs are hidden
     * when their feature is disabled. Any other URL is hidden only if it matches MANAGER_CONNECT_PATTERN.
     */
    @Override
    public boolean filterAppMenuEntry(@NotNull AppMenuEntry appMenuEntry) {
        boolean enabled;
        String url = appMenuEntry.getUrl();
        Pattern pattern = ActionUrlHandler.FEEDBACK_PATTERN;
        CharSequence sequence = url;
        if (pattern.matcher(sequence).matches()) {
            enabled = this.appConfigurationManager.isFeedbackEmailEnabled();
        } else if (ActionUrlHandler.BOOKMARKS_PATTERN.matcher(sequence).matches()) {
            enabled = this.appConfigurationManager.isPresenterBookmarksEnabled();
        } else if (ActionUrlHandler.COMPOSER_CONNECT_PATTERN.matcher(sequence).matches()) {
            enabled = this.appConfigurationManager.isComposerConnectEnabled();
        } else {
            // Only reached when no feature pattern matched. Such a URL is hidden exactly when it
            // matches the manager connect pattern, whatever the configuration says.
            return ActionUrlHandler.MANAGER_CONNECT_PATTERN.matcher(sequence).matches();
        }
        // A feature URL is hidden when its flag is off. For example, a URL matching
        // BOOKMARKS_PATTERN with bookmarks disabled gives enabled=false, so this returns true.
        return !enabled;
    }

    @Override
    public void addFilterHandler(@NotNull FilterHandler filterHandler) {
        this.filterHandlers.add(filterHandler);
    }

    @Override
    public void removeFilterHandler(@NotNull FilterHandler filterHandler) {
        this.filterHandlers.remove(filterHandler);
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }

    private void loadMenu() {
        // concatWith subscribes to the bundled default only if the dynamic source completes empty,
        // and firstOrError takes the first menu. The 1500 ms timeout covers the whole chain. A
        // timeout or a failure in the default ends in LoadErrorConsumer, leaving appMenu at its
        // previous value. Successful results are pushed on the main thread.
        dynamicAppMenuEntries().concatWith(defaultAppMenuEntries()).firstOrError()
                .subscribeOn(Schedulers.io())
                .timeout(1500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppMenu>() {
                    @Override
                    public void accept(AppMenu menu) {
                        appMenu.onNext(menu);
                    }
                }, LoadErrorConsumer.INSTANCE);
    }

    /**
     * Reads the menu downloaded with the app resources, if there is one.
     */
    private Observable<AppMenu> dynamicAppMenuEntries() {
        // defer checks and reads the file at subscription time on the io scheduler, so each reload
        // sees the current file.
        Observable<AppMenu> observable = Observable.defer(new Callable<ObservableSource<AppMenuDto>>() {
            @Override
            public ObservableSource<AppMenuDto> call() throws Exception {
                File file = appResourcesManager.getFontFile("app_menu.xml");
                // A missing path, or one that is not a regular file, yields an empty source, which
                // hands over to the bundled default.
                if (file != null && file.isFile()) {
                    return Observable.just(serializer.read(AppMenuDto.class, file));
                }
                return Observable.empty();
            }
        }).map(AppMenuDtoMapper.INSTANCE).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Read, parse and mapping errors are logged and reported here. onErrorResumeNext
                // then swallows them, so loading falls through to the default instead of failing.
                PurpleAppMenuManager.Companion.getLogger().warn("Failed to load appMenu: {}", e.getMessage(), e);
                errorReporter.report(new ErrorReporter.FileParseError("app_menu.xml", e));
            }
        }).onErrorResumeNext(Observable.<AppMenu>empty());
        return observable;
    }

    /**
     * Reads the menu bundled with the app.
     */
    private ObservableSource<AppMenu> defaultAppMenuEntries() {
        Observable<AppMenu> observable = Observable.fromCallable(new Callable<AppMenu>() {
            @Override
            public AppMenu call() throws Exception {
                // try-with-resources closes the raw resource stream. Any exception here propagates
                // out of the chain to LoadErrorConsumer.
                try (InputStream stream = application.getResources().openRawResource(R.raw.app_menu_default)) {
                    AppMenuDto appMenuDto = serializer.read(AppMenuDto.class, stream);
                    Navigation navigation = AppMenuNavigationKt.appMenuNavigationOrNull(appMenuDto);
                    List<AppMenuEntry> list;
                    // A missing navigation section or a null conversion gives an empty entry list,
                    // while header and footer are still kept.
                    if (navigation == null || (list = AppMenuNavigationKt.convertToMenuEntries(navigation)) == null) {
                        list = CollectionsKt.emptyList();
                    }
                    return new AppMenu(appMenuDto.getNavigationHeader(), list, appMenuDto.getNavigationFooter());
                }
            }
        });
        return observable;
    }

    /**
     * A stateless singleton used by the dynamic path. It applies the same empty-list fallback as
     * the bundled default.
     */
    static final class AppMenuDtoMapper implements Function<AppMenuDto, AppMenu> {

        public static final AppMenuDtoMapper INSTANCE = new AppMenuDtoMapper();

        AppMenuDtoMapper() {
        }

        @Override
        public AppMenu apply(AppMenuDto appMenuDto) {
            return mapToAppMenu(appMenuDto);
        }

        @NotNull
        public final AppMenu mapToAppMenu(@NotNull AppMenuDto appMenuDto) {
            List<AppMenuEntry> list;
            Navigation appMenuNavigationOrNull = AppMenuNavigationKt.appMenuNavigationOrNull(appMenuDto);
            if (appMenuNavigationOrNull == null || (list = AppMenuNavigationKt.convertToMenuEntries(appMenuNavigationOrNull)) == null) {
                list = CollectionsKt.emptyList();
            }
            return new AppMenu(appMenuDto.getNavigationHeader(), list, appMenuDto.getNavigationFooter());
        }
    }

    /**
     * An entry is hidden if any handler returns true. The do-while returns false once handlers run
     * out and exits the loop on the first handler that says hide, so later handlers are skipped.
     */
    private boolean isFiltered(AppMenuEntry appMenuEntry) {
        Iterable<FilterHandler> iterable = this.filterHandlers;
        // An empty set short-circuits to visible. The set holds the manager itself unless it was
        // removed.
        if ((iterable instanceof Collection) && ((Collection<FilterHandler>) iterable).isEmpty()) {
            return false;
        }
        Iterator<FilterHandler> it = iterable.iterator();
        do {
            if (!it.hasNext()) {
                return false;
            }
        } while (!it.next().filterAppMenuEntry(appMenuEntry));
        return true;
    }

    /**
     * Terminal error handler for loadMenu. It only logs, so subscribers keep the menu they already
     * had.
     */
    static final class LoadErrorConsumer implements Consumer<Throwable> {

        public static final LoadErrorConsumer INSTANCE = new LoadErrorConsumer();

        LoadErrorConsumer() {
        }

        @Override
        public final void accept(Throwable error) {
            logError(error);
        }

        private static void logError(Throwable error) {
            // The message is passed as a function so the string is built only when the logger
            // formats it.
            PurpleAppMenuManager.Companion.getLogger().error(error, new LoadErrorMessage(error));
        }

        static final class LoadErrorMessage extends Lambda<String> implements Function0<String> {
            final Throwable error;

            LoadErrorMessage(Throwable error) {
                super(0);
                this.error = error;
            }

            @Override
            @NotNull
            public final String invoke() {
                // For example, an error with message "timeout" gives "Error loading app menu:
                // timeout", and a null message appends "null".
                StringBuilder sb = new StringBuilder("Error loading app menu: ");
                Throwable th = this.error;
                sb.append(th.getMessage());
                return sb.toString();
            }
        }
    }

    /**
     * Finds the menu entry whose URL matches the active URL, ignoring case.
     */
    static final class ActiveMenuEntryFunction implements BiFunction<AppMenu, Optional<String>, Optional<AppMenuEntry>> {

        ActiveMenuEntryFunction() {
        }

        @Override
        @NotNull
        public final Optional<AppMenuEntry> apply(@NotNull AppMenu appMenu, Optional<String> appMenuEntryUrl) {
            // Stays null when nothing matches, which becomes absent below.
            AppMenuEntry appMenuEntry = null;
            List<AppMenuEntry> entries = appMenu.getEntries();
            for (AppMenuEntry appMenuEntry2 : entries) {
                // The comparison ignores case, so an active URL "Menu/A" selects an entry whose
                // URL is "menu/a". The first match in list order wins.
                if (StringsKt.equals(appMenuEntry2.getUrl(), appMenuEntryUrl.orNull(), true)) {
                    appMenuEntry = appMenuEntry2;
                    break;
                }
            }
            return Optional.fromNullable(appMenuEntry);
        }
    }
}
