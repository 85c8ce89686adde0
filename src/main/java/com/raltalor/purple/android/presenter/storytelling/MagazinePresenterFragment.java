/*
 * Presents a storytelling publication as a ViewPager of engine fragments. Content flagged
 * isExcludeFromPaging is shown instead in a separate child container layered over the pager.
 * Dependencies are injected in attachContext from the parent fragment's component, and onCreate
 * reads the arguments packed by newInstance. Later the presenter calls showContentBundle, which
 * fills the adapter and picks the start page from intent extras, a stored soft bookmark or saved
 * instance state. Navigation, jumps and state capture go to the excluded-page fragment when one is
 * shown and otherwise to the adapter's primary engine. The inner PagesAdapter reports primary-page
 * changes back so the script engine and the toolbar menu (bookmark, TOC popup) follow the visible
 * page.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.InAppBrowserFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.store.LibraryItem;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Index;
import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.commons.launcher.MenuItemUtils;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.PresenterActivity;
import com.raltalor.purple.android.presenter.PresenterComponent;
import com.raltalor.purple.android.presenter.storytelling.toc.TocOptions;
import com.raltalor.purple.android.presenter.storytelling.toc.TocPopupWindow;
import com.raltalor.purple.android.presenter.storytelling.toc.TocPopupWindow.Position;
import com.raltalor.purple.android.presenter.storytelling.toc.TocPopupWindow.Size;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.content.IssueOpenedEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.content.OpenContentEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.content.PageListLoadedEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.ContentRequestEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.PageViewedEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.PreviewRequestEvent;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the page-change listener of its own pager, the back-stack listener of its child
 * fragment manager, and the view and host callback target of the storytelling presenter and its
 * engine fragments.
 */
public class MagazinePresenterFragment extends PresenterFragment2 implements FragmentManager.OnBackStackChangedListener, ViewPager.OnPageChangeListener, StorytellingView2, StorytellingHostListener {

    private static final Logger logger4 = LoggerFactory.getLogger(MagazinePresenterFragment.class);

    /**
     * Set in onViewReady and nulled in clearViews; getCurrentContent, both saveState methods,
     * getTrackingParams and showContent dereference it, so they need a live view.
     */
    protected ViewPager pager;

    /**
     * Child container for content excluded from paging; a BaseStorytellingFragment2 found here
     * takes priority over the pager in getCurrentContent, saveState, jumpToFragment and
     * setUserVisibleHint.
     */
    protected ViewGroup excludedPageContainer;

    /**
     * Visible until showPages hides it and reveals the pager after the content bundle arrives.
     */
    protected ProgressBar loadingIndicator;

    /**
     * Event bus that is handed to each new TOC popup.
     */
    @Inject
    de.psdev.asyncotto.EventBus contentStore;

    @Inject
    ScriptEngine scriptEngine;

    /**
     * Creates engine fragments both for pager positions (through the adapter) and for the
     * excluded-page container.
     */
    @Inject
    StorytellingFragmentFactory pageFragmentFactory;

    @Inject
    PresenterComponent presenterComponent;

    /**
     * Passed to LinkResolver.resolveUri to turn scheme-less links into full URIs in tryOpenUri,
     * openWebUrl and openExternalFile.
     */
    @Inject
    StorytellingContent urlResolver;

    /**
     * Receives ARG_CONTENT_VERSION as its directory index in onCreate and is passed on to the TOC
     * popup.
     */
    @Inject
    FileCache contentVersion;

    @Inject
    AnalyticsTracker analyticsTracker;

    /**
     * Decides whether the bookmark item is inflated and whether tapping it uses TOGGLE or
     * ADD_ALWAYS.
     */
    @Inject
    StorytellingViewConfig bookmarkSettings;

    @Inject
    Provider<StorytellingPresenter> presenterProvider;

    /**
     * Selects the engine background colour and the TOC button rules; modes other than KIOSK and
     * CHANNEL leave both unchanged.
     */
    @Inject
    PresenterMode presenterMode;

    /**
     * Cleared in onDestroy.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Starts as the argument bundle and is replaced by showContentBundle; its index maps stored
     * page indexes back to Content.
     */
    protected ContentBundle contentBundle;

    protected String contentId;

    protected String contentName;

    /**
     * Null until onCreateOptionsMenu runs, so updateTocButton does nothing before the menu exists.
     */
    protected MenuItem tocMenuItem;

    /**
     * Built in attachContext from the parent BaseStorytellingFragment's component with a
     * StorytellingModule wrapping this fragment's arguments.
     */
    public StorytellingFragmentComponent fragmentComponent;

    /**
     * Stores every parameter in the argument bundle under ARG_ keys. The TOC style is saved as its
     * enum ordinal, so any reader depends on the TocStyle declaration order, and a null tocStyle
     * throws here.
     */
    public static MagazinePresenterFragment newInstance(String contentId, int contentVersion, String contentAlias,
                                                        String contentName, ContentBundle contentBundle,
                                                        boolean disableTocButton, TocStyle tocStyle,
                                                        boolean pageLabelsEnabled) {
        MagazinePresenterFragment magazinePresenterFragment = new MagazinePresenterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_CONTENT_ID", contentId);
        arguments.putInt("ARG_CONTENT_VERSION", contentVersion);
        arguments.putString("ARG_CONTENT_ALIAS", contentAlias);
        arguments.putString("ARG_CONTENT_NAME", contentName);
        arguments.putParcelable("ARG_CONTENT_BUNDLE", contentBundle);
        arguments.putBoolean("ARG_DISABLE_TOC_BUTTON", disableTocButton);
        arguments.putInt("ARG_TOC_STYLE", tocStyle.ordinal());
        arguments.putBoolean("ARG_TOC_PAGE_LABELS_ENABLED", pageLabelsEnabled);
        magazinePresenterFragment.setArguments(arguments);
        return magazinePresenterFragment;
    }

    /**
     * Non-null only when bookmarks and the bookmark icon are enabled and the content is not a
     * preview; every use checks for null.
     */
    private MenuItem bookmarkMenuItem;

    /**
     * Created in onCreate, before any view exists, so the same adapter is attached again when the
     * view is rebuilt.
     */
    private PagesAdapter pagesAdapter;

    /**
     * The instance state passed to onCreate; when present, showContentBundle skips the stored soft
     * bookmark and later falls back to its STATE_CURRENT_PAGE.
     */
    private Bundle savedState3;

    /**
     * The open TOC popup or null; its dismiss listener resets it, so onConfigurationChanged and
     * clearViews only touch a popup that is showing.
     */
    private TocPopupWindow tocPopup;

    /**
     * Set from TocOptions.isTocEnabled in showViewConfig; in KIOSK mode it gates the TOC button.
     */
    private boolean tocPageLabelsEnabled;

    /**
     * Null until showViewConfig; calculatePopupSize checks it with checkNotNull, so the TOC popup
     * cannot be sized before the presenter delivers options.
     */
    private TocOptions tocConfig;

    @Override
    public Presenter getHolder() {
        return getStorytellingPresenter();
    }

    @Override
    protected void attachContext(Context context) {
        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof BaseStorytellingFragment)) {
            throw new IllegalStateException("context is not PresenterActivity");
        }
        fragmentComponent = ((BaseStorytellingFragment) parentFragment).component.issuePagerFragmentComponentBuilder().module(new StorytellingModule(getArguments())).build();
        fragmentComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // checkNotNull throws NullPointerException if the bundle, id or name argument is absent,
        // so a fragment not built through newInstance fails here.
        contentBundle = com.google.common.base.Preconditions.checkNotNull(arguments.<ContentBundle>getParcelable("ARG_CONTENT_BUNDLE"));
        contentId = com.google.common.base.Preconditions.checkNotNull(arguments.getString("ARG_CONTENT_ID"));
        contentName = com.google.common.base.Preconditions.checkNotNull(arguments.getString("ARG_CONTENT_NAME"));
        // The cache's directory index is set before super.onCreate runs.
        contentVersion.setDirIndex(Integer.valueOf(arguments.getInt("ARG_CONTENT_VERSION")));
        super.onCreate(savedInstanceState);
        savedState3 = savedInstanceState;
        setHasOptionsMenu(true);
        pagesAdapter = new PagesAdapter(getContext(), getChildFragmentManager(), pageFragmentFactory, presenterMode, this);
    }

    /**
     * Each call asks the provider; whether the same instance comes back depends on how it is
     * bound.
     */
    public StorytellingPresenter getStorytellingPresenter() {
        return presenterProvider.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storytelling_magazine_presenter, container, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        pager = (ViewPager) ViewUtils.findView(view, R.id.pager_storytelling_pages);
        // The adapter may already hold pages from an earlier view, so attaching it restores them
        // without a new setIndex.
        pager.setAdapter(pagesAdapter);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setAnimationCacheEnabled(false);
        pager.addOnPageChangeListener(this);

        excludedPageContainer = (ViewGroup) ViewUtils.findView(view, R.id.container_excluded_page);
        loadingIndicator = (ProgressBar) ViewUtils.findView(view, R.id.progress_pages_loading);
        ViewUtils.setProgressColor(loadingIndicator, R.color.presenter_progress_color);
        // This listener is removed in onDestroy, not in clearViews, so it outlives a rebuilt view.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Content currentContent = getCurrentContent();
        // getCurrentContent returns null while the pager has no pages, so nothing is announced
        // before the bundle loads.
        if (currentContent != null) {
            ((StorytellingPresenter) getPresenter()).updateCurrentContent(contentId, contentName, currentContent);
        }
        // Clears the flag set by onSaveInstanceState, so pages destroyed from here on are marked
        // hidden again.
        pagesAdapter.setKeepEngine(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Preview content never gets the bookmark item, even when bookmarks are enabled.
        boolean showBookmarks = bookmarkSettings.isBookmarksEnabled() && bookmarkSettings.isBookmarkIconEnabled() && !isPreviewContent();
        if (showBookmarks) {
            inflater.inflate(R.menu.fragment_storytelling_magazine_presenter_bookmarks, menu);
            bookmarkMenuItem = menu.findItem(R.id.menu_add_bookmark);
            // The bookmark item starts hidden and only appears through setBookmarkChecked(true).
            MenuItemUtils.setVisible(bookmarkMenuItem, false);
        }

        inflater.inflate(R.menu.fragment_storytelling_magazine_presenter, menu);
        tocMenuItem = menu.findItem(R.id.menu_open_toc);
        // A resource flag selects a dedicated TOC icon; otherwise the stock icon is tinted with
        // the action bar icon colour.
        if (getResources().getBoolean(R.bool.presenter_toc_custom_icon_enabled)) {
            tocMenuItem.setIcon(R.drawable.btn_presenter_toc_custom);
        } else {
            Drawable icon = DrawableTintHelper.tint(getContext(), tocMenuItem
                    .getIcon(), R.color.app_actionbar_icon_color);
            tocMenuItem.setIcon(icon);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((StorytellingPresenter) getPresenter()).refreshBookmarkItem();
        updateTocButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The Up button closes the whole presenter through its component rather than popping
            // the child back stack.
            presenterComponent.close();
            return true;
        }
        if (itemId == R.id.menu_add_bookmark) {
            // The image is null unless bookmarks_image_type is "screenshot".
            Bitmap screenshot = captureBookmarkImage();
            StorytellingPresenter.BookmarkAction action = bookmarkSettings.isBookmarkToggleEnabled() ? StorytellingPresenter.BookmarkAction.TOGGLE : StorytellingPresenter.BookmarkAction.ADD_ALWAYS;
            ((StorytellingPresenter) getPresenter()).applyBookmarkAction(screenshot, action);
            return true;
        }
        if (itemId == R.id.menu_open_toc) {
            showTableOfContents();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK (-1) and an "index" extra is handled; the extra is a
        // page index looked up in the bundle index, and a value of -1 or below is ignored.
        if (requestCode == 1) {
            if (resultCode == -1 && data.hasExtra("index")) {
                int contentIndex = data.getIntExtra("index", -1);
                if (contentIndex > -1) {
                    showContent(contentBundle.getIndex().findContentByPageIndex(contentIndex));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (tocPopup != null) {
            // Size and position are recomputed from the new display metrics so an open popup
            // follows a rotation.
            Size size = calculatePopupSize();
            Position position = calculatePopupPosition(size);
            tocPopup.updatePosition(position, size);
        }
    }

    /**
     * Writes only the pageIndex of the pager's current item under STATE_CURRENT_PAGE; unlike
     * saveState(PageState) it ignores the excluded-page container and engine state, and writes
     * nothing while the page list is empty.
     */
    @Override
    protected void saveState(Bundle outState) {
        int currentPage = pager.getCurrentItem();
        List<Content> magazinePages = pagesAdapter.getPages();
        if (!magazinePages.isEmpty()) {
            Content currentContent = magazinePages.get(currentPage);
            if (currentContent != null) {
                outState.putLong("STATE_CURRENT_PAGE", currentContent.getPageIndex());
            }
        }
    }

    @Override
    protected void clearViews() {
        // The popup is dismissed with the views because it is anchored to the activity's content
        // view.
        if (tocPopup != null) {
            tocPopup.dismiss();
            tocPopup = null;
        }

        pager = null;
        excludedPageContainer = null;
        loadingIndicator = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before the state save, so destroyItem calls made while it is set pass
        // setHidden(false) to engine fragments; onResume clears it.
        pagesAdapter.setKeepEngine(true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility goes to whichever surface is active: an excluded-page engine is resumed or
        // paused directly, otherwise the adapter updates its pagerHidden flag and its primary
        // engine's hint.
        Fragment excludedPageFragment = getChildFragmentManager().findFragmentById(R.id.container_excluded_page);
        if (excludedPageFragment instanceof BaseStorytellingFragment2) {
            EngineLifecycle engineLifecycle = ((BaseStorytellingFragment2) excludedPageFragment).getEngineLifecycle();
            if (engineLifecycle != null) {
                if (isVisibleToUser) {
                    engineLifecycle.resume();
                } else {
                    engineLifecycle.pause();
                }
            }
        } else {
            if (isVisibleToUser) {
                pagesAdapter.resumeVisibility();
            } else {
                pagesAdapter.pauseVisibility();
            }
        }
    }

    @Override
    public void showTableOfContents() {
        // Any open popup is replaced rather than reused, so it always reflects the current content
        // and display size.
        if (tocPopup != null) {
            tocPopup.dismiss();
            tocPopup = null;
        }

        // IssueOpenedEvent goes to the presenter component's tracker unconditionally, separate
        // from the injected analyticsTracker used below.
        presenterComponent.getAnalyticsTracker().track(new IssueOpenedEvent(contentId, contentName));

        FragmentActivity hostActivity = getActivity();

        Size size = calculatePopupSize();
        // The position depends on the width just computed, so size must come first;
        // calculatePopupSize requires tocConfig to be set.
        Position position = calculatePopupPosition(size);

        TocPopupWindow window = new TocPopupWindow(getContext(), contentBundle, contentVersion,
                contentStore, tocConfig, getCurrentContent(), size);
        window.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.NO_GRAVITY, position.getX(), position.getY());
        // Copies the activity decor view's system UI flags onto the popup content so both windows
        // use the same flags.
        window.getContentView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

        tocPopup = window;
        // Resetting the field on dismiss keeps a popup closed by the user from being dismissed
        // again later.
        tocPopup.setOnDismissListener(() -> tocPopup = null);

        if (null != analyticsTracker) {
            // track that the table of contents was opened
            Intent intent = hostActivity.getIntent();
            // These locals shadow the fields of the same name and come from the host activity's
            // intent, which may not match this fragment's arguments.
            String contentId = intent.getStringExtra("EXTRA_CONTENT_ID");
            String contentName = intent.getStringExtra("EXTRA_CONTENT_NAME");
            // Preview opens are tracked as PreviewRequestEvent, all others as ContentRequestEvent.
            if (intent.getBooleanExtra("EXTRA_PREVIEW_CONTENT", false)) {
                analyticsTracker.track(new PreviewRequestEvent(contentId, contentName));
            } else {
                analyticsTracker.track(new ContentRequestEvent(contentId, contentName));
            }
        }
    }

    @Override
    public Content getCurrentContent() {
        Fragment excludedPageFragment = getChildFragmentManager()
                .findFragmentById(R.id.container_excluded_page);
        // An excluded page on top wins; otherwise the pager's current position is bounds-checked
        // against the page list, so an empty list gives null.
        if (excludedPageFragment instanceof BaseStorytellingFragment2) {
            return ((BaseStorytellingFragment2) excludedPageFragment).getContent();
        } else {
            int currentPage = pager.getCurrentItem();
            List<Content> magazinePages = pagesAdapter.getPages();
            if (currentPage >= 0 && currentPage < magazinePages.size()) {
                return magazinePages.get(currentPage);
            }
        }
        return null;
    }

    @Override
    public void shareContent(String link, String mimeType) {
        // Shares the link as plain text through a system chooser started from the host activity.
        Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                .setText(link)
                .setType("text/plain")
                .createChooserIntent();
        getActivity().startActivity(intent);
    }

    @Override
    public void jumpToFragment(String elementId, JumpToElementAlignment alignment) {
        Fragment excludedPageFragment = getChildFragmentManager()
                .findFragmentById(R.id.container_excluded_page);
        // If no excluded page is shown and the adapter has no primary engine yet, the jump is not
        // delivered.
        if (excludedPageFragment instanceof BaseStorytellingFragment2) {
            ((BaseStorytellingFragment2) excludedPageFragment).jumpToFragment(elementId, alignment);
        } else {
            Pair<BaseStorytellingFragment2, Integer> current = pagesAdapter.getCurrentEngine();
            if (null != current && null != current.first) {
                current.first.jumpToFragment(elementId, alignment);
            }
        }
    }

    @Override
    public void showLoadError() {
        View view = getView();
        if (view != null) {
            // The indefinite snackbar stays until its OK action, which finishes the host activity;
            // without a view nothing is shown.
            Snackbar.make(view, R.string.storytelling_error_message, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.WHITE).setAction(android.R.string.ok, v -> getActivity().finish()).show();
        }
    }

    @Override
    public void showViewConfig(TocOptions tocOptions) {
        // Updating the TOC button right away matters because the menu may already be built by the
        // time the presenter delivers options.
        tocConfig = tocOptions;
        tocPageLabelsEnabled = tocOptions.isTocEnabled();
        updateTocButton();
    }

    @Override
    public boolean isBookmarked() {
        // True only when DialogFragmentUtils reports this fragment visible and nothing occupies
        // container_fragment in the child manager; updateTocButton relies on it in KIOSK mode.
        return DialogFragmentUtils.isFragmentVisible(this) && getChildFragmentManager().findFragmentById(R.id.container_fragment) == null;
    }

    /**
     * Shows or hides the bookmark menu item; onPageSelected calls it with false on every page
     * change.
     */
    @Override
    public void setBookmarkChecked(boolean value) {
        logger4.debug("setBookmarkMenuItemVisibility[visible={}]", value);
        if (bookmarkMenuItem != null) {
            MenuItemUtils.setVisible(bookmarkMenuItem, value);
        }
    }

    @Override
    public void showBookmarkAdd() {
        if (bookmarkMenuItem != null) {
            Context context = getContext();
            // The inactive icon and the add tooltip, tinted like the other action bar icons.
            Drawable drawable = DrawableTintHelper.tint(context, ContextCompat.getDrawable(context, R.drawable.ic_action_bookmark), R.color.app_actionbar_icon_color);
            bookmarkMenuItem.setIcon(drawable);
            bookmarkMenuItem.setTitle(R.string.bookmarks_add_tooltip_android);
        }
    }

    @Override
    public void showBookmarkRemove() {
        if (bookmarkMenuItem != null) {
            Context context = getContext();
            // The active icon and the delete tooltip mark a page that already has a bookmark.
            Drawable drawable = DrawableTintHelper.tint(context, ContextCompat.getDrawable(context, R.drawable.ic_action_bookmark_active), R.color.app_actionbar_icon_color);
            bookmarkMenuItem.setIcon(drawable);
            bookmarkMenuItem.setTitle(R.string.bookmarks_delete_tooltip_android);
        }
    }

    @Override
    public PageState getPageState() {
        // A fresh PageState filled by saveState(PageState), so it includes the content id and
        // engine state, unlike the Bundle variant.
        PageState state = new PageState();
        saveState(state);
        return state;
    }

    @Override
    public boolean tryOpenUri(Uri url, boolean isLocalLink, boolean keepBackStack) {
        FragmentActivity activity = getActivity();
        boolean result = false;

        // Scheme-less URIs are resolved against the publication first; an empty resolution or a
        // host that is not a ToolbarActivity leaves the result false.
        if (TextUtils.isEmpty(url.getScheme())) {
            String resolvedUri = LinkResolver.resolveUri(urlResolver, url, true);
            if (!TextUtils.isEmpty(resolvedUri) && activity instanceof ToolbarActivity) {
                ((ToolbarActivity) activity).navigate(resolvedUri, isLocalLink, !keepBackStack, !keepBackStack, !keepBackStack);
                result = true;
            }
        } else if (LinkResolver.isSupportedLink(url) && activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).navigate(url.toString(), isLocalLink, !keepBackStack, !keepBackStack, !keepBackStack);
            result = true;
        }

        return result;
    }

    @Override
    public void showMessage(String message) {
        // A null or empty message does nothing; otherwise the string goes to ActivityUtils.openUrl
        // with the host activity.
        if (!TextUtils.isEmpty(message)) {
            ActivityUtils.openUrl(getActivity(), message);
        }
    }

    @Override
    public void openWebUrl(String url, boolean isLocalLink, boolean allowOpenExternal,
                           boolean showPageTitle, boolean showAddressBar, boolean hideWebBrowser) {
        Uri webUrl = Uri.parse(url);
        FragmentActivity activity = getActivity();

        String urlToLoad;
        // A scheme-less URL resolves through LinkResolver and falls back to the raw string when
        // resolution yields nothing.
        if (TextUtils.isEmpty(webUrl.getScheme())) {
            String resolvedUri = LinkResolver.resolveUri(urlResolver, webUrl, true);
            urlToLoad = TextUtils.isEmpty(resolvedUri) ? url : resolvedUri;
        } else {
            urlToLoad = url;
        }

        // Local links open an InAppBrowserFragment inside a PresenterActivity host; other links go
        // through ToolbarActivity.navigate; hosts of neither type ignore the call.
        if (isLocalLink) {
            if (activity instanceof PresenterActivity) {
                ((PresenterActivity) activity).setContentFragment(InAppBrowserFragment
                        .newInstance(urlToLoad, null, allowOpenExternal, showPageTitle,
                                     showAddressBar, false, hideWebBrowser));
            }
        } else {
            if (activity instanceof ToolbarActivity) {
                ((ToolbarActivity) activity).navigate(urlToLoad, false, allowOpenExternal, showPageTitle, showAddressBar);
            }
        }
    }

    @Override
    public void openExternalFile(String fileUrl) {
        try {
            Uri uri = Uri.parse(fileUrl);

            // A scheme-less path is resolved to a file URI; if it names an existing regular file,
            // it is wrapped as a content URI from the app's FileProvider with authority
            // "<package>.contentprovider".
            if (TextUtils.isEmpty(uri.getScheme())) {
                Context context = getContext();
                String resolvedUri = LinkResolver.resolveUri(urlResolver, uri, true);
                if (!TextUtils.isEmpty(resolvedUri)) {
                    File file = new File(URI.create(resolvedUri));
                    if (file.exists() && file.isFile() && context != null) {
                        uri = FileProvider.getUriForFile(context, String.format("%s.contentprovider", context
                                .getPackageName()), file);
                    }
                }
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The read grant lets the receiving app open the content URI; a URI with a scheme is
            // passed through unchanged.
            browserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            logger4.warn("Could not open url externally: {}", e.getMessage(), e);
        }
    }

    @Override
    public void showNavigation() {
        // Always adds a bookmark with ADD_ALWAYS, whatever the toggle setting, using the same
        // image rules as the menu item.
        Bitmap screenshot = captureBookmarkImage();
        ((StorytellingPresenter) getPresenter()).applyBookmarkAction(screenshot, StorytellingPresenter.BookmarkAction.ADD_ALWAYS);
    }

    @Override
    public void showContent(Content content) {
        // Public navigation always records an EXCLUDED_PAGE back stack entry when the content is
        // excluded from paging.
        showContent(content, true);
    }

    @Override
    public void showContentAt(Content content, JumpTarget target) {
        showContent(content, true, target);
    }

    @Override
    public void showContentBundle(ContentBundle contentBundle) {
        // Replaces the argument bundle, so later index lookups (onActivityResult, restoreState)
        // use the delivered content.
        this.contentBundle = contentBundle;

        FragmentActivity hostActivity = getActivity();
        Intent intent = hostActivity.getIntent();

        // The start page is chosen in this order: EXTRA_INITIAL_PAGE, EXTRA_JUMP_TO_ELEMENT, a
        // soft bookmark, the saved instance state, then the first content.
        boolean restoringState = intent.hasExtra("EXTRA_INITIAL_PAGE");
        boolean hasInitialNavigation = intent.hasExtra("EXTRA_JUMP_TO_ELEMENT");
        showPages();

        PageState savedState = null;
        // A soft bookmark is only read on a fresh, non-preview open without an explicit start
        // page; a bookmark in the intent takes precedence over the byte store entry for contentId.
        if (!restoringState && !hasInitialNavigation && savedState3 == null && !intent.getBooleanExtra("EXTRA_PREVIEW_CONTENT", false)) {
            byte[] data;
            if (intent.hasExtra("EXTRA_BOOKMARK")) {
                LibraryItem bookmark = intent.getParcelableExtra("EXTRA_BOOKMARK");
                data = bookmark.getState();
            } else {
                data = presenterComponent.getByteStore().load(contentId);
            }
            if (data != null) {
                try {
                    savedState = PageState.fromBytes(data);
                    // Parking it in the adapter lets the engine state be restored when the
                    // matching page is created or becomes primary.
                    pagesAdapter.pendingState = savedState;
                } catch (IOException e) {
                    // Unreadable bookmark data is only logged; savedState stays null and the later
                    // branches decide the start page.
                    logger4.warn("Could not deserialize soft-bookmark: {}", e.getMessage(), e);
                }
            }
        }

        Index index = contentBundle.getIndex();
        // setIndex must come before any showContent, because paged content is located by its
        // position in the adapter's page list.
        pagesAdapter.setIndex(index);
        List<Content> contents = index.getContents();
        boolean hasContents = !contents.isEmpty();
        if (restoringState) {
            int pageIndex = intent.getIntExtra("EXTRA_INITIAL_PAGE", 0);
            Content restoredContent = index.findContentByPageIndex(pageIndex);
            if (restoredContent != null) {
                showContent(restoredContent, false);
            }
        } else if (hasInitialNavigation) {
            String jumpToElementUrl = intent.getStringExtra("EXTRA_JUMP_TO_ELEMENT");
            ((StorytellingPresenter) getPresenter()).handleJumpToElementUrl(Uri.parse(jumpToElementUrl));
        } else if (savedState != null && savedState.containsKey("STATE_CURRENT_PAGE")) {
            // The page index is stored as a long and narrowed to int for the lookup; no match
            // shows nothing.
            Content content = index.findContentByPageIndex((int) savedState.getLong("STATE_CURRENT_PAGE", -1L));
            if (content != null) {
                showContent(content, false);
                // showContent does not move a pager that is already at that position, so
                // onPageSelected is called directly to hide the bookmark item and track the first
                // view.
                if (!content.isExcludeFromPaging() && pagesAdapter.getPages().indexOf(content) == 0) {
                    onPageSelected(0);
                }
            }
        } else if (savedState3 != null && savedState3.containsKey("STATE_CURRENT_PAGE")) {
            Content content = index.findContentByPageIndex((int) savedState3.getLong("STATE_CURRENT_PAGE", -1L));
            if (content != null) {
                // Restored without a back stack entry, so Back does not return to a blank state.
                showContent(content, false);
            }
        } else if (hasContents && contents.get(0).isExcludeFromPaging()) {
            // An excluded first content is shown in its container, since the pager has no position
            // for it.
            showContent(contents.get(0), false);
        } else if (hasContents) {
            // The pager already starts at position 0, so only the selection side effects (bookmark
            // hiding and tracking) need to be triggered.
            onPageSelected(0);
        }

        Bundle publicationProperties = intent.getBundleExtra("PUBLICATION_PROPERTIES");
        Bundle contentProperties = intent.getBundleExtra("ISSUE_PROPERTIES");
        Map<String, String> allProperties = new HashMap<>();
        if (publicationProperties != null) {
            for (String key : publicationProperties.keySet()) {
                allProperties.put(key, publicationProperties.getString(key));
            }
        }
        if (contentProperties != null) {
            // Issue properties are copied after publication properties, so the issue value wins on
            // a shared key; values are read with getString, so non-string entries become null.
            for (String key : contentProperties.keySet()) {
                allProperties.put(key, contentProperties.getString(key));
            }
        }

        if (null != analyticsTracker) {
            analyticsTracker.track(new PageListLoadedEvent(contentId, contentName, allProperties));
        }

        // Invalidating reruns onPrepareOptionsMenu so the bookmark and TOC items match the newly
        // loaded content.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // getFragments can return null, hence the check; each engine fragment receives a newly
        // created Rect on every scroll callback.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        Rect visibleRect = new Rect();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof BaseStorytellingFragment2) {
                    ((BaseStorytellingFragment2) f).setVisibleRect(visibleRect);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Every selection hides the bookmark item first; positions beyond the page list track
        // nothing.
        setBookmarkChecked(false);
        List<Content> pages = pagesAdapter.getPages();
        if (pages.size() > position) {
            Content content = pages.get(position);
            if (null != analyticsTracker) {
                analyticsTracker.track(new PageViewedEvent(contentId, contentName, content));

                // Two events are sent for each selected page: a page view and a content open.
                analyticsTracker.track(new OpenContentEvent(contentId, contentName, content));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Same pass as in onPageScrolled, but only once the pager comes to rest.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            Rect visibleRect = new Rect();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f instanceof BaseStorytellingFragment2) {
                        ((BaseStorytellingFragment2) f).setVisibleRect(visibleRect);
                    }
                }
            }
        }
    }

    public void handleBookmarkIntent(Intent intent) {
        if (intent.hasExtra("EXTRA_BOOKMARK")) {
            LibraryItem bookmark = intent.getParcelableExtra("EXTRA_BOOKMARK");
            // Removing the extra keeps later reads of the intent, such as in showContentBundle,
            // from seeing this bookmark again.
            intent.removeExtra("EXTRA_BOOKMARK");
            // This local holds the bookmark's issue and shadows the field, which stays the current
            // issue.
            String contentId = bookmark.getContentId();
            String url = bookmark.getContentName();
            // bookmark.getContentId() is compared with this.contentId. For the same issue, pages
            // stacked under "EXTERNAL_FRAGMENT" are popped, that entry included, before the
            // bookmarked state is restored in place.
            if (this.contentId.equals(contentId)) {
                try {
                    getChildFragmentManager().popBackStackImmediate("EXTERNAL_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    restoreState(PageState.fromBytes(bookmark.getState()));
                } catch (IOException e) {
                    // Restore failures are only logged, after the external pages were already
                    // popped.
                    logger4.warn("Error restoring storytelling state: {}", e, e);
                }
            } else {
                PresenterComponent presenterComponent = this.presenterComponent;
                PageState pageState = new PageState();
                // For another issue, the current position is first captured as a soft bookmark
                // keyed by this fragment's contentId.
                saveState(pageState);
                try {
                    ByteStore actionHandler = this.presenterComponent.getByteStore();
                    actionHandler.store(this.contentId, pageState.toBytes());
                    actionHandler.removeAsync(this.contentId).subscribe();
                } catch (IOException e) {
                    logger4.warn("Could not save soft bookmark for issue: {}", contentId, e);
                }
                // The target issue opens with -1 and the bookmark passed to navigate, with the
                // bookmark's content name as its third argument.
                presenterComponent
                        .navigate(contentId, Integer.valueOf(-1), url, bookmark.getPresenter(), bookmark);
            }
        }
    }

    @Override
    public void onStorytellingAttached(BaseStorytellingFragment2 engineFragment) {
        Pair<BaseStorytellingFragment2, Integer> current = pagesAdapter.getCurrentEngine();
        // Instances are compared by identity hash, so only the adapter's primary engine or the
        // excluded-page engine becomes the script engine's target; engines attached off-screen are
        // ignored.
        if ((null != current && System.identityHashCode(current.first) == System.identityHashCode(engineFragment)) ||
                System.identityHashCode(getChildFragmentManager().findFragmentById(R.id.container_excluded_page))
                        == System.identityHashCode(engineFragment)) {
            scriptEngine.setCurrentStorytellingEngine(engineFragment.getEngineLifecycle());
        }
    }

    public void onEngineSelected(BaseStorytellingFragment2 engineFragment) {
        // Called from PagesAdapter.setPrimaryItem right after currentEngine is updated, so for
        // those calls the identity check below matches.
        Pair<BaseStorytellingFragment2, Integer> current = pagesAdapter.getCurrentEngine();
        // make sure script engine always points to the current active engine
        if (null != current && System.identityHashCode(current.first) == System.identityHashCode(engineFragment)) {
            scriptEngine.setCurrentStorytellingEngine(engineFragment.getEngineLifecycle());
        }

        // refresh the menu when the selected engine belongs to the page shown
        if (null != current && current.second == pager.getCurrentItem()) {
            refreshMenu();
        }
    }

    @Override
    public void onBackStackChanged() {
        // An empty child back stack puts the pager engine back in view; any entry, such as an
        // EXCLUDED_PAGE transaction, pauses it; the menu is refreshed either way.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            pagesAdapter.resumeVisibility();
        } else {
            pagesAdapter.pauseVisibility();
        }
        refreshMenu();
    }

    public Map<String, String> getTrackingParams() {
        // Holds at most CONTENT_PAGE_TITLE for the pager's current item; the excluded-page
        // container is not consulted, and an out-of-range position leaves the map empty.
        Map<String, String> params = new HashMap<>(1);
        List<Content> contents = pagesAdapter.getPages();
        int currentPageIndex = pager.getCurrentItem();
        if (currentPageIndex < contents.size()) {
            Content content = contents.get(currentPageIndex);
            if (content != null) {
                params.put("CONTENT_PAGE_TITLE",
                           BundleUtils.toText(content.getTitles()));
            }
        }
        return params;
    }

    protected void saveState(PageState state) {
        // STATE_CONTENT_ID lets the state be matched to this issue; STATE_CURRENT_PAGE is the
        // excluded page's pageIndex if one is shown, otherwise the pager item's.
        state.put("STATE_CONTENT_ID", contentId);
        Fragment excludedPageFragment = getChildFragmentManager().findFragmentById(R.id.container_excluded_page);
        if (excludedPageFragment instanceof BaseStorytellingFragment2) {
            state.put("STATE_CURRENT_PAGE", ((BaseStorytellingFragment2) excludedPageFragment).getContent().getPageIndex());
        } else {
            int currentPageIndex = pager.getCurrentItem();
            if (pagesAdapter.getPages().size() > currentPageIndex) {
                state.put("STATE_CURRENT_PAGE", pagesAdapter.getPages().get(currentPageIndex).getPageIndex());
            }
        }
        // STATE_ENGINE always comes from the adapter's primary engine and is written only if that
        // engine returns a non-null state.
        if (pagesAdapter.getCurrentEngine() != null) {
            BaseStorytellingFragment2 fragment = pagesAdapter.getCurrentEngine().first;
            if (fragment != null) {
                PageState fragmentState = fragment.saveState();
                if (fragmentState != null) {
                    state.put("STATE_ENGINE", fragmentState);
                }
            }
        }
    }

    protected void restoreState(PageState state) {
        // State without STATE_CURRENT_PAGE, or whose page index matches no content, is ignored.
        if (state.containsKey("STATE_CURRENT_PAGE")) {
            int currentPageIndex = (int) state.getLong("STATE_CURRENT_PAGE", -1L);
            Content currentContent = contentBundle.getIndex().findContentByPageIndex(currentPageIndex);

            if (currentContent != null) {
                if (currentContent.isExcludeFromPaging()) {
                    // Excluded content is shown in its container with a back stack entry; its
                    // engine state is not applied here.
                    showContent(currentContent);
                } else {
                    // When the pager's current item equals the stored index, engine state is
                    // applied at once to the primary engine; otherwise the state is parked and the
                    // pager moves, and the adapter applies it on creation or selection.
                    if (pager.getCurrentItem() == currentPageIndex) {
                        PageState engineState = state.getState("STATE_ENGINE");
                        Pair<BaseStorytellingFragment2, Integer> currentEngine = pagesAdapter.getCurrentEngine();
                        if (currentEngine != null && engineState != null) {
                            BaseStorytellingFragment2 fragment = currentEngine.first;
                            if (fragment != null) {
                                fragment.restoreState(engineState);
                            }
                        }
                    } else {
                        pagesAdapter.pendingState = state;
                        pager.setCurrentItem(currentPageIndex);
                    }
                }
            }
        }
    }

    protected boolean isPreviewContent() {
        // Preview status comes only from the host activity's intent, not from the fragment
        // arguments.
        Intent intent = getActivity().getIntent();
        return intent.getBooleanExtra("EXTRA_PREVIEW_CONTENT", false);
    }

    private void refreshMenu() {
        // Updating the TOC item directly matters because onPrepareOptionsMenu runs only after the
        // invalidation is processed.
        updateTocButton();
        getActivity().supportInvalidateOptionsMenu();
    }

    private void showPages() {
        // hide loading indicator
        if (null != loadingIndicator && null != pager) {
            loadingIndicator.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the fragment's view into an ARGB_8888 bitmap the size of its locally visible
     * rectangle, e.g. 1080x1920 needs 1080*1920*4 = 8,294,400 bytes; returns null and logs when
     * there is no view or that rectangle is empty.
     */
    private Bitmap captureScreenshot() {
        Bitmap screenshot = null;
        Rect rect = new Rect();
        View view = getView();
        if (null != view) {
            view.getLocalVisibleRect(rect);

            int width = rect.width();
            int height = rect.height();
            if (width > 0 && height > 0) {
                screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
            } else {
                logger4.warn("Could not create screenshot, width: {} heigh: {}", width, height);
            }
        } else {
            logger4.warn("Could not create screenshot, no view available");
        }

        return screenshot;
    }

    /**
     * Calculates where the table of contents popup is shown.
     *
     * @param popupSize the size of the popup
     * @return the calculated position
     */
    public Position calculatePopupPosition(Size popupSize) {
        FragmentActivity activity = getActivity();
        Resources resources = getResources();
        DisplayMetrics display = resources.getDisplayMetrics();
        int displayWidth = display.widthPixels;
        int topPadding = 0;

        // The popup is right-aligned on every device: x = display width minus popup width, e.g.
        // 1080 − 720 = 360.
        if (com.raltalor.purple.android.commons.util.DeviceUtils.isTablet(activity)) {
            Toolbar actionBar = ((ToolbarActivity) activity).getToolbar();
            int[] location = new int[]{0, 0};
            int actionBarHeight = 0;
            if (actionBar != null) {
                actionBar.getLocationInWindow(location);
                actionBarHeight = actionBar.getHeight();
            }
            // On tablets the popup starts below the toolbar in window coordinates, e.g. top 63
            // plus height 168 gives y = 231; phones use y = 0.
            int y = location[1] + actionBarHeight;
            return new Position(displayWidth - popupSize.getWidth(), y);
        } else {
            return new Position(displayWidth - popupSize.getWidth(), topPadding);
        }
    }

    /**
     * Width depends on the TOC style and flags; height depends on device class, orientation and
     * the toolbar's screen position; requires tocConfig, which checkNotNull enforces.
     */
    private Size calculatePopupSize() {
        com.google.common.base.Preconditions.checkNotNull(tocConfig);
        Resources resources = getResources();
        DisplayMetrics display = resources.getDisplayMetrics();
        int displayWidth = display.widthPixels;
        int displayHeight = display.heightPixels;
        int width;
        int actionBarHeight = 0;
        int actionBarTop = 0;
        int statusBarHeight = 0;

        if (getActivity() instanceof ToolbarActivity) {
            Toolbar actionBar = ((ToolbarActivity) getActivity()).getToolbar();
            if (actionBar != null) {
                int[] location = new int[2];
                actionBar.getLocationOnScreen(location);
                actionBarTop = location[1];
                actionBarHeight = actionBar.getHeight();
            }
        }

        // When the toolbar reports a top of 0 and the window is fullscreen, the status bar height
        // is used as the top offset.
        if (actionBarTop == 0) {
            int uiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            if ((uiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                statusBarHeight = getStatusBarHeight();
                actionBarTop = statusBarHeight;
            }
        }

        int orientation = resources.getConfiguration().orientation;

        // calculate width
        TocStyle style = tocConfig.getStyle();
        boolean smallIcon = !tocConfig.isShowThumbnails();
        boolean smallText = !tocConfig.isShowTitles();
        // Small width is chosen only when titles are hidden and either the style is SMALL or it is
        // LARGE with thumbnails hidden; e.g. LARGE with thumbnails shown always uses the large
        // width.
        boolean useSmall = style == TocStyle.SMALL || (style == TocStyle.LARGE && smallIcon);
        if (useSmall && smallText) {
            // Both widths are capped by the display width, so a narrow screen never gets a popup
            // wider than itself.
            width = Math.min(displayWidth, resources.getDimensionPixelSize(R.dimen.presenter_toc_width_small));
        } else {
            width = Math.min(displayWidth, resources.getDimensionPixelSize(R.dimen.presenter_toc_width_large));
        }

        // calculate height
        // at most 65% of the height on phones in portrait
        if (DeviceUtils.isTablet(getContext())) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Tablets in portrait get a full-width popup; tablets subtract only the toolbar
                // top, not its height.
                return new Size(displayWidth, displayHeight - actionBarTop);
            } else {
                return new Size(width, displayHeight - actionBarTop);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example: 1920 high, toolbar top 63 and height 168 gives min(65*1920/100 = 1248,
                // 1920−63−168 = 1689) = 1248.
                return new Size(width, Math.min(65 * displayHeight / 100, displayHeight - actionBarTop - actionBarHeight));
            } else {
                return new Size(width, displayHeight - actionBarTop - actionBarHeight);
            }
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; 0 when that identifier does not
     * exist.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            result = getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    private void showContent(Content content, boolean addToBackStack) {
        showContent(content, addToBackStack, null);
    }

    /**
     * Excluded content goes into container_excluded_page; paged content clears the child back
     * stack and the container before the pager is moved to it.
     */
    private void showContent(Content content, boolean addToBackStack, JumpTarget checkpoint) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (content.isExcludeFromPaging()) {
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.container_excluded_page);
            if (currentFragment instanceof BaseStorytellingFragment2) {
                BaseStorytellingFragment2 fragment = (BaseStorytellingFragment2) currentFragment;
                // Matching ids return early, so the engine already showing is kept and only the
                // optional jump runs.
                if (fragment.getContent().getId().equals(content.getId())) {
                    if (checkpoint != null) {
                        fragment.jumpToFragment(checkpoint.getElementId(), checkpoint.getAlignment());
                    }
                    return;
                }
            }

            BaseStorytellingFragment2.StorytellingArguments arguments = new BaseStorytellingFragment2.StorytellingArguments();
            arguments.setContent(content);
            switch (presenterMode) {
                case KIOSK:
                    arguments.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.presenter_background_color));
                    break;
                case CHANNEL:
                    arguments.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.kiosk_channel_article_pager_background_color));
                    break;
                default:
                    break;
            }

            BaseStorytellingFragment2 fragment = pageFragmentFactory.createStorytellingFragment(arguments);
            if (checkpoint != null) {
                // The jump is requested on the new fragment before its transaction is committed.
                fragment.jumpToFragment(checkpoint.getElementId(), checkpoint.getAlignment());
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .replace(R.id.container_excluded_page, fragment);

            if (addToBackStack) {
                // EXCLUDED_PAGE entries make Back return to the pager; onBackStackChanged resumes
                // the pager engine once the stack empties.
                transaction.addToBackStack("EXCLUDED_PAGE");
            }

            transaction.commit();

            // The pager stays beneath the container, so its engine is marked not visible while the
            // excluded page shows.
            pagesAdapter.pauseVisibility();
            if (analyticsTracker != null) {
                analyticsTracker.track(new PageViewedEvent(contentId, contentName, content));
            }
        } else {
            // indexOf compares by equals and gives -1 for content not in the adapter's page list.
            int page = pagesAdapter.getPages().indexOf(content);
            if (fragmentManager.getBackStackEntryCount() > 0) {
                DialogFragmentUtils.clearBackStack(fragmentManager);
            }

            Fragment currentFragment = fragmentManager.findFragmentById(R.id.container_excluded_page);
            if (currentFragment != null) {
                // commitNow removes the excluded fragment synchronously, so later container
                // lookups in this flow already see it gone.
                fragmentManager.beginTransaction().remove(currentFragment).commitNow();
            }

            // Already on that page: the jump runs now and the engine becomes visible again;
            // otherwise the jump is parked and applied in setPrimaryItem when the pager reaches
            // that position.
            if (pager.getCurrentItem() == page) {
                if (checkpoint != null) {
                    Pair<BaseStorytellingFragment2, Integer> currentEngine = pagesAdapter.getCurrentEngine();
                    if (currentEngine != null) {
                        BaseStorytellingFragment2 fragment = currentEngine.first;
                        if (fragment != null) {
                            fragment.jumpToFragment(checkpoint.getElementId(), checkpoint.getAlignment());
                        }
                    }
                }
                pagesAdapter.resumeVisibility();
            } else {
                if (checkpoint != null) {
                    pagesAdapter.setPendingNavigation(page, checkpoint);
                }
                pager.setCurrentItem(page);
            }
        }
    }

    private Bitmap captureBookmarkImage() {
        String bookmarkImageType = getResources().getString(R.string.bookmarks_image_type);

        Bitmap image = null;
        // Only the string "screenshot", in any letter case, produces an image; any other value
        // yields a null image.
        if ("screenshot".equalsIgnoreCase(bookmarkImageType)) {
            image = captureScreenshot();
        }

        return image;
    }

    private void updateTocButton() {
        if (null != tocMenuItem) {
            Resources resources = getResources();
            // KIOSK shows the TOC item only when tocPageLabelsEnabled and isBookmarked are both
            // true; CHANNEL always hides and disables it; other modes leave it as it is.
            switch (presenterMode) {
                case KIOSK:
                    boolean overlayActionBar = resources.getBoolean(R.bool.app_overlay_actionbar);
                    boolean showToc = tocPageLabelsEnabled && isBookmarked();

                    // With an overlay action bar the item stays visible at platform level and
                    // MenuItemUtils toggles it; otherwise it is hidden and disabled directly.
                    if (overlayActionBar) {
                        tocMenuItem.setVisible(true);
                        MenuItemUtils.setVisible(tocMenuItem, showToc);
                    } else {
                        tocMenuItem.setVisible(showToc);
                        tocMenuItem.setEnabled(showToc);
                    }
                    break;
                case CHANNEL:
                    tocMenuItem.setVisible(false);
                    tocMenuItem.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    /**
     * FragmentStatePagerAdapter over the contents that are not excluded from paging; it tracks the
     * primary engine and its position, a jump waiting for a position, engine state waiting for a
     * page index and whether the pager is hidden, and notifies the owner when the primary position
     * changes.
     */
    private static class PagesAdapter extends FragmentStatePagerAdapter {

        private final Context context;
        private final StorytellingFragmentFactory fragmentFactory;
        private final PresenterMode presentationMode;
        private final List<Content> pages;
        /**
         * True while the pager is covered or the host is not visible; setPrimaryItem consults it
         * so a new primary engine does not become visible underneath.
         */
        private boolean pagerHidden;
        /**
         * Position and target of one deferred jump, consumed when that position becomes primary; a
         * later call replaces it.
         */
        private Pair<Integer, JumpTarget> pendingNavigation;
        /**
         * Written directly by the owner; consumed once by whichever of getItem or setPrimaryItem
         * first meets a page whose pageIndex equals its STATE_CURRENT_PAGE.
         */
        PageState pendingState;
        /**
         * Decides whether destroyItem marks engines hidden; true only between onSaveInstanceState
         * and the next onResume.
         */
        private boolean keepEngine;
        /**
         * Engine fragment and position of the last primary item; null until the first
         * setPrimaryItem.
         */
        private Pair<BaseStorytellingFragment2, Integer> currentEngine;
        private final MagazinePresenterFragment owner;

        PagesAdapter(Context context, FragmentManager fm, StorytellingFragmentFactory fragmentFactory,
                     PresenterMode presentationMode, MagazinePresenterFragment owner) {
            super(fm);
            this.context = context;
            this.fragmentFactory = fragmentFactory;
            this.presentationMode = presentationMode;
            pages = new ArrayList<>();
            this.owner = owner;
        }

        @Override
        public Fragment getItem(int position) {
            // A new engine is built for each requested position; pages must already hold that
            // position.
            Content content = pages.get(position);
            BaseStorytellingFragment2.StorytellingArguments arguments = new BaseStorytellingFragment2.StorytellingArguments();
            arguments.setContent(content);
            switch (presentationMode) {
                case KIOSK:
                    arguments.setBackgroundColor(ContextCompat.getColor(context, R.color.presenter_background_color));
                    break;
                case CHANNEL:
                    arguments.setBackgroundColor(ContextCompat.getColor(context, R.color.kiosk_channel_article_pager_background_color));
                    break;
                default:
                    break;
            }
            BaseStorytellingFragment2 fragment = fragmentFactory.createStorytellingFragment(arguments);

            // Example: pendingState page 12 and pages[3].pageIndex 12 restores position 3's engine
            // here and clears pendingState, so the state is applied only once.
            if (pendingState != null) {
                long currentPage = pendingState.getLong("STATE_CURRENT_PAGE", -1L);
                if (pages.get(position).getPageIndex() == currentPage) {
                    PageState engineState = pendingState.getState("STATE_ENGINE");
                    if (engineState != null) {
                        fragment.restoreState(engineState);
                    }
                    pendingState = null;
                }
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are turned into text through BundleUtils.
            return BundleUtils.toText(pages.get(position).getTitles());
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager may call this repeatedly for the same item, so onEngineSelected fires only
            // when the position differs from the previous one.
            super.setPrimaryItem(container, position, object);
            if (object instanceof BaseStorytellingFragment2) {
                BaseStorytellingFragment2 fragment = (BaseStorytellingFragment2) object;
                int previousPosition = -1;
                if (currentEngine != null) {
                    previousPosition = currentEngine.second;
                }
                currentEngine = Pair.create(fragment, position);
                // A parked jump for this position wins; pending engine state is only checked when
                // no jump matched.
                if (pendingNavigation != null && pendingNavigation.first == position) {
                    fragment.jumpToFragment(pendingNavigation.second.getElementId(), pendingNavigation.second.getAlignment());
                    pendingNavigation = null;
                } else if (pendingState != null) {
                    long currentPage = pendingState.getLong("STATE_CURRENT_PAGE", -1L);
                    if (pages.get(position).getPageIndex() == currentPage) {
                        PageState engineState = pendingState.getState("STATE_ENGINE");
                        if (engineState != null) {
                            fragment.restoreState(engineState);
                        }
                        pendingState = null;
                    }
                }

                if (previousPosition != position) {
                    owner.onEngineSelected(fragment);
                }

                // make sure we honor current state when setting new fragment visibility
                fragment.setUserVisibleHint(!pagerHidden && fragment.isResumed());
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // During a state save keepEngine is true, so engines are not marked hidden while being
            // torn down.
            if (object instanceof BaseStorytellingFragment2) {
                ((BaseStorytellingFragment2) object).setHidden(!keepEngine);
            }
            super.destroyItem(container, position, object);
        }

        public List<Content> getPages() {
            // A read-only view of the live list, so it reflects later setIndex calls.
            return Collections.unmodifiableList(pages);
        }

        public void setIndex(Index index) {
            // Positions count only paged contents, e.g. contents [A excluded, B, C] give B
            // position 0 and C position 1.
            List<Content> cleanContents = new ArrayList<>(index.getContents().size());
            for (Content content : index.getContents()) {
                if (!content.isExcludeFromPaging()) {
                    cleanContents.add(content);
                }
            }

            pages.clear();
            pages.addAll(cleanContents);
            // Notifying after the swap makes the pager re-query getCount and its items.
            notifyDataSetChanged();
        }

        public Pair<BaseStorytellingFragment2, Integer> getCurrentEngine() {
            return currentEngine;
        }

        public void setPendingNavigation(int position, JumpTarget checkpoint) {
            pendingNavigation = Pair.create(position, checkpoint);
        }

        public void setKeepEngine(boolean value) {
            keepEngine = value;
        }

        public void pauseVisibility() {
            // The flag also keeps a primary engine set later from becoming visible.
            pagerHidden = true;
            if (currentEngine != null) {
                currentEngine.first.setUserVisibleHint(false);
            }
        }

        public void resumeVisibility() {
            // The hint is set to true here without the isResumed check used in setPrimaryItem.
            pagerHidden = false;
            if (currentEngine != null) {
                currentEngine.first.setUserVisibleHint(true);
            }
        }
    }
}
