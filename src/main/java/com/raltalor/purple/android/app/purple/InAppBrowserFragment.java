/*
 * Shows a web page inside the app in a PurpleWebView and manages its lifecycle, bottom toolbar and
 * load errors. newInstance packs the URL, title and display flags into the arguments bundle, and
 * onViewCreated reads them back into fields before setupWebView builds the web view from them.
 * Lifecycle callbacks forward to the web view and, below API 21, to CookieSyncManager. A failed
 * main-frame load replaces the page with about:blank and shows LoadFailedDialogFragment, whose
 * result makes navigateBackTo step back past the blank and failed entries or close. Closing goes
 * to a registered CloseListener when one is set.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.BackStackListener.ToolbarState;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.UrlUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.WebViewCloseListener;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppBrowserFragment extends AppBaseFragment implements Toolbar.OnMenuItemClickListener, View.OnKeyListener, DialogResultListener, WebViewCloseListener {

    /**
     * Keys of the arguments bundle, written by newInstance and read back in onViewCreated, so both
     * sides must use these constants.
     */
    private interface ARGS {
        String URL = "url";
        String ARG_TITLE = "ARG_TITLE";
        String ARG_SHOW_TITLE_BAR = "ARG_SHOW_TITLE_BAR";
        String ARG_SHOW_STATUS_BAR = "ARG_SHOW_STATUS_BAR";
        String ARG_SHOW_CONTROLS = "ARG_SHOW_CONTROLS";
        String ARG_ALLOW_OPEN_EXTERNAL = "ARG_ALLOW_OPEN_EXTERNAL";
        String ARG_DISABLE_APP_MENU = "ARG_DISABLE_APP_MENU";
    }

    /**
     * Lets the CookieManager accept cookies for file://-URLs as well.
     */
    static {
        CookieManager.setAcceptFileSchemeCookies(true);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(InAppBrowserFragment.class);
    /**
     * Set through setCloseListener and null until then.
     */
    private CloseListener closeListener;

    private ViewGroup container;

    private ProgressBar progressBar;

    private Toolbar bottomToolbar;

    private PurpleWebView webView;

    /**
     * Kept so clearViews can end a fullscreen custom view before the web view is destroyed; reset
     * to null afterwards.
     */
    private FullscreenChromeClient chromeClient;

    /**
     * Display flags copied from the arguments in onViewCreated and read by setupWebView,
     * updateToolbar and getToolbarState.
     */
    private boolean allowOpenExternal;
    private boolean showTitleBar;
    private boolean showStatusBar;
    private boolean showControls;
    private boolean disableAppMenu;
    private String title;

    /**
     * Injected fields are package-private so InAppBrowserFragmentMembersInjector can assign them;
     * kioskContext is handed to the web view in setupWebView.
     */
    KioskContext kioskContext;

    ActionUrlManager actionUrlManager;

    KioskPurchasesManager kioskSettings;

    KioskManager kioskManager;

    ConnectivityService connectivityMonitor;

    MetadataManager preferences;

    public static InAppBrowserFragment newInstance(String url, String title, boolean showTitleBar,
                                                   boolean showStatusBar, boolean showControls,
                                                   boolean allowOpenExternal) {
        // Same as the seven-argument overload with disableAppMenu false, which selects the
        // embedded display mode.
        return newInstance(url, title, showTitleBar, showStatusBar, showControls, allowOpenExternal, false);
    }

    public static InAppBrowserFragment newInstance(String url, String title, boolean showTitleBar,
                                         boolean showStatusBar, boolean showControls,
                                         boolean allowOpenExternal, boolean disableAppMenu) {
        // Options travel in the arguments bundle rather than fields, so they survive the framework
        // recreating the fragment.
        InAppBrowserFragment inAppBrowserFragment = new InAppBrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGS.URL, url);
        arguments.putString(ARGS.ARG_TITLE, title);
        arguments.putBoolean(ARGS.ARG_SHOW_TITLE_BAR, showTitleBar);
        arguments.putBoolean(ARGS.ARG_SHOW_STATUS_BAR, showStatusBar);
        arguments.putBoolean(ARGS.ARG_SHOW_CONTROLS, showControls);
        arguments.putBoolean(ARGS.ARG_ALLOW_OPEN_EXTERNAL, allowOpenExternal);
        arguments.putBoolean(ARGS.ARG_DISABLE_APP_MENU, disableAppMenu);
        inAppBrowserFragment.setArguments(arguments);
        return inAppBrowserFragment;
    }

    @Override
    protected void injectComponent(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Below API 21 the CookieSyncManager singleton must exist before onStart and onStop call
        // getInstance(), which throws IllegalStateException otherwise.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.layout.fragment_web, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view takes focus in touch mode so the back key reaches onKey even when the web
        // view does not hold focus.
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        bottomToolbar = (Toolbar) ViewUtils.findView(view, AppResources.id.toolbar_inapp_browser_bottom);

        container = (ViewGroup) ViewUtils.findView(getView(), AppResources.id.container_inapp_browser);
        progressBar = (ProgressBar) ViewUtils.findView(getView(), AppResources.id.progress_inapp_browser);

        // The flags must be read before setupWebView, which uses title, disableAppMenu,
        // showTitleBar, showControls and showStatusBar.
        Bundle args = getArguments();
        showTitleBar = args.getBoolean(ARGS.ARG_SHOW_TITLE_BAR);
        showStatusBar = args.getBoolean(ARGS.ARG_SHOW_STATUS_BAR);
        showControls = args.getBoolean(ARGS.ARG_SHOW_CONTROLS);
        allowOpenExternal = args.getBoolean(ARGS.ARG_ALLOW_OPEN_EXTERNAL);
        disableAppMenu = args.getBoolean(ARGS.ARG_DISABLE_APP_MENU);
        final String url = args.getString(ARGS.URL);
        title = args.getString(ARGS.ARG_TITLE);

        setupWebView();
        // restoreState brings back history saved by saveState; the start URL is loaded only on a
        // fresh start or when restoring yields no list.
        final WebBackForwardList webBackForwardList = webView.restoreState(savedInstanceState);
        if (savedInstanceState == null || webBackForwardList == null) {
            webView.loadUrl(url);
        }

        Context context = progressBar.getContext();
        Drawable progressDrawable = progressBar.getProgressDrawable();
        if (progressDrawable != null) {
            // mutate() gives this bar its own drawable state, so the tint does not reach other
            // views sharing the same drawable.
            progressDrawable = DrawableTintHelper.tint(context, progressDrawable.mutate(), AppResources.color.kiosk_progress_color, PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(progressDrawable);
        }
        // When hidden, the bar still receives progress from the chrome client; it is just not
        // shown.
        progressBar.setVisibility(showControls ? View.VISIBLE : View.GONE);

        updateToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT < 21) {
            // Cookie sync runs only between onStart and onStop on platforms below API 21.
            CookieSyncManager.getInstance().startSync();
        }

        // webView is null before onViewCreated and after destroyWebView, hence the checks in every
        // lifecycle callback.
        if (webView != null) {
            webView.resume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getSupportActionBar requires an AppCompatActivity host with a non-null support action
        // bar, or this throws.
        if (!showTitleBar) {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }

        if (webView != null) {
            // start/stop pair with onResume/onPause, and resume/pause with onStart/onStop, so each
            // call has its counterpart in the mirror callback.
            webView.start();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (webView != null) {
            webView.pause();
        }
        // stop audio
        if (webView != null) {
            webView.evaluateJavascript(
                    "document.querySelectorAll('audio').forEach(" +
                            "function(element) { element.pause(); });");
        }
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
        super.onStop();
    }

    @Override
    protected void saveState(Bundle outState) {
        // Writes the web view history into the fragment's state bundle so onViewCreated can
        // restore it.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void clearViews() {
        // The fullscreen overlay lives in the activity's content view, outside this fragment's
        // layout, so it would not go away with the fragment's views.
        hideCustomView();
        destroyWebView();
    }

    private void hideCustomView() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
            chromeClient = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both menus are rebuilt after a configuration change; updateToolbar clears the bottom
        // menu first so items are not doubled.
        getActivity().invalidateOptionsMenu();
        updateToolbar();
    }

    @Override
    public ToolbarState getToolbarState() {
        // Only showTitleBar, disableAppMenu, title and showStatusBar come from the arguments;
        // every other position is fixed false.
        return new ToolbarState(showTitleBar, false, disableAppMenu, title, false, false, showStatusBar, false);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts on key-up only, so key-down events return false; with no history left it also
        // returns false and the host handles back as usual.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // revert navigation on back button press
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();
        if (AppResources.id.action_open_external == id) {
            // Hands the page currently shown, not the start URL, to ActivityUtils.openUrl.
            final String url = webView.getUrl();
            ActivityUtils.openUrl(getActivity(), url);
            return true;
        } else if (AppResources.id.action_forward == id) {
            webView.goForward();
            return true;
        } else if (AppResources.id.action_back == id) {
            webView.goBack();
            return true;
        } else if (AppResources.id.action_reload == id) {
            webView.reload();
            return true;
        } else if (android.R.id.home == id) {
            // The home item closes the whole browser rather than going back one page.
            close();
            return true;
        }
        return false;
    }

    @Override
    public void onDialogResult(DialogFragment dialogFragment, int resultCode) {
        // Only the load-failure dialog is handled; its failed URL decides how far navigateBackTo
        // steps back.
        if (dialogFragment instanceof LoadFailedDialogFragment) {
            final LoadFailedDialogFragment dialog = (LoadFailedDialogFragment) dialogFragment;
            navigateBackTo(webView, dialog.getFailedUrl());
        }
    }

    @Override
    public void onClose() {
        // Called by the web view through WebViewCloseListener, registered in setupWebView and
        // removed in destroyWebView.
        close();
    }

    /**
     * Handles closing of this fragment.
     */
    public interface CloseListener {
        /**
         * Close this fragment.
         */
        void close();
    }

    /**
     * Replaces any earlier listener; passing null restores the default close path.
     */
    public void setCloseListener(final CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Close this fragment.
     *
     * @see #setCloseListener(CloseListener)
     */
    public void close() {
        // A registered listener takes over closing; otherwise the base class's up navigation is used.
        final boolean closeListenerIsSet = closeListener != null;
        if (closeListenerIsSet) {
            closeListener.close();
        } else {
            getKiosk();
        }
    }

    public void updateTitle(final String title) {
        // Prefers ToolbarActivity.setTitle2; any other host must be an AppCompatActivity whose
        // support action bar is non-null.
        final FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            final ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
            toolbarActivity.setTitle2(title);
        } else {
            final ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setTitle(title);
        }
    }

    /**
     * Chrome client that drives the progress bar, takes page titles and shows fullscreen custom
     * views, such as video, over the activity's content.
     */
    private static class FullscreenChromeClient extends WebChromeClient {

        private final InAppBrowserFragment owner;
        /**
         * Title from the arguments; when non-empty, page titles never replace it.
         */
        private final String pageTitle;

        private FrameLayout customViewContainer;
        private CustomViewCallback customViewCallback;
        /**
         * Non-null only while a custom view is shown, and onHideCustomView uses it as the showing
         * flag.
         */
        private View customView;

        FullscreenChromeClient(final InAppBrowserFragment owner, final String pageTitle) {
            this.owner = owner;
            this.pageTitle = pageTitle;
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);

            owner.progressBar.setProgress(newProgress);

            // At 100 the bar fades out over one second; any lower value restores full opacity
            // first. Example: 100 ends one page with a fade, then 10 on the next load sets alpha
            // back to 1 so the bar is visible again.
            if (newProgress == 100) {
                ViewCompat.animate(owner.progressBar).alpha(0f).setDuration(1000L).start();
            } else {
                owner.progressBar.setAlpha(1f);
            }
        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);

            // about:blank is skipped because showErrorPage and destroyWebView load it, and
            // isResumed keeps a background fragment from retitling the activity.
            if (TextUtils.isEmpty(this.pageTitle) &&
                    !"about:blank".equals(title) && owner.isResumed()) {
                owner.updateTitle(title);
            }
        }

        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // make sure we don't have an existing view
            onHideCustomView();

            // The container goes into android.R.id.content, the activity's root content, so it
            // covers the whole window rather than this fragment's layout; LOW_PROFILE dims the
            // system bars.
            final FragmentActivity context = owner.getActivity();
            final ViewGroup contentView = (ViewGroup) context.findViewById(android.R.id.content);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            customViewContainer = new FrameLayout(context);
            customViewContainer.setLayoutParams(layoutParams);
            customViewContainer.setBackgroundResource(android.R.color.black);
            customViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // With no custom view showing this returns at once, so the extra calls from
            // onShowCustomView and hideCustomView have no effect.
            if (customView == null) {
                return;
            }

            final FragmentActivity context = owner.getActivity();
            final ViewGroup contentView = (ViewGroup) context.findViewById(android.R.id.content);
            contentView.removeView(customViewContainer);
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            customViewContainer = null;
            customView = null;
            // The web view is told last, after the container is detached and system UI restored.
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LOGGER.debug("onConsoleMessage: {} [{}:{}]", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
            // Returning true marks the message handled, so it only reaches the debug log.
            return true;
        }
    }

    /**
     * Web view client that sends URLs with other schemes to external apps and turns main-frame
     * load failures into the error dialog.
     */
    private static class UrlOverrideClient extends WebViewClient {

        private final InAppBrowserFragment fragment;

        UrlOverrideClient(final InAppBrowserFragment fragment) {
            this.fragment = fragment;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Older callback; both overloads share openExternally so behavior matches across
            // platform versions.
            return openExternally(Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return openExternally(request.getUrl());
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            LOGGER.debug("onReceivedError[view={}, request={}, error={}]", view, request, error);
            // Failed images or scripts are only logged. The version checks on both onReceivedError
            // overloads let at most one of them act on a given device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                showErrorPage(view, request.getUrl().toString());
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            LOGGER.debug("onReceivedError[view={}, errorCode={}, description={}, failingUrl={}]", view, errorCode, description, failingUrl);
            // The older callback has no main-frame flag, so a match with the view's current URL
            // stands in for it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && failingUrl.equals(view.getUrl())) {
                showErrorPage(view, failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LOGGER.debug("onReceivedError[view={}, request={}, errorResponse={}]", view, request, errorResponse);
            // HTTP error statuses on the main frame get the same error page as connection
            // failures.
            if (request.isForMainFrame()) {
                showErrorPage(view, request.getUrl().toString());
            }
        }

        private boolean openExternally(final Uri uri) {
            // A URI that UrlUtils reports as web or local returns false and the web view loads it;
            // any other is sent to an ACTION_VIEW intent, and true is returned even when no app
            // can open it, so the web view never loads it.
            if (!UrlUtils.isWebScheme(uri) && !UrlUtils.isLocalScheme(uri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LOGGER.warn("Could not find activity for url: {}", intent, e);
                }
                return true;
            }
            return false;
        }

        private void showErrorPage(final WebView view, final String failedUrl) {
            // about:blank replaces the broken page and becomes the history entry navigateBackTo
            // searches for; the dialog carries the failed URL.
            view.loadUrl("about:blank");
            LoadFailedDialogFragment.newInstance(failedUrl).show(fragment.getChildFragmentManager(), LoadFailedDialogFragment.TAG);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // A new web view is created in code and added to the layout's container on each view
        // creation.
        webView = new PurpleWebView(getContext());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 third-party cookies must be allowed per web view, so this needs the
            // instance created above.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setOnKeyListener(this);
        webView.setupWebView();
        webView.addListener(this);
        webView.setKioskContext(kioskContext);
        // disableAppMenu picks modal over embedded display; the other flags pass through as read
        // from the arguments.
        webView.setDisplayMode(disableAppMenu ? DisplayMode.MODAL : DisplayMode.EMBEDDED, showTitleBar, showControls, showStatusBar);

        chromeClient = new FullscreenChromeClient(this, title);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new UrlOverrideClient(this));
        // Downloads are not handled inside the web view: the URL goes to ActivityUtils.openUrl,
        // and failures are logged, not thrown.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    LOGGER.debug("Open external url in chrome tab: {}", url);
                    ActivityUtils.openUrl(activity, url);
                }
            } catch (Exception e) {
                LOGGER.warn("Could not open url {}: {}", url, e.getMessage(), e);
            }
            // With no original URL and no back history the download was the first load, so nothing
            // remains to show and the browser closes.
            if (webView.getOriginalUrl() == null &&
                    !webView.canGoBack()) {
                onClose();
            }
        });

        WebSettings webViewSettings = webView.getSettings();
        // JavaScript and storage are on for web content; file access is allowed, but scripts in
        // file URLs may not reach other origins.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);
        webViewSettings.setAllowFileAccessFromFileURLs(false);
        webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on secure pages.
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Walks back from the current entry to the nearest about:blank, then steps over it and, when
     * the entry before it is the failed URL, over that one too. Example: history [home, article,
     * about:blank] at index 2, failed URL article: index 2 is blank, index 1 matches, so
     * goBackOrForward(-2) lands on home. If the match is entry 0 the browser closes; with no blank
     * entry nothing moves.
     */
    private void navigateBackTo(final PurpleWebView webView, final String lastUrlBeforeError) {
        final WebBackForwardList list = webView.copyBackForwardList();
        int index = list.getCurrentIndex();

        // At the first entry there is nothing to go back to, so the browser closes.
        if (index == 0) {
            close();
            return;
        }

        while (index > 0) {
            // checkNotNull throws NullPointerException if the list has no item at this index.
            if (Preconditions.checkNotNull(list.getItemAtIndex(index)).getUrl().equals("about:blank")) {
                --index;
                if (list.getItemAtIndex(index).getUrl().equals(lastUrlBeforeError)) {
                    if (index == 0) {
                        close();
                    } else {
                        webView.goBackOrForward(-2);
                    }
                } else {
                    webView.goBackOrForward(-1);
                }
                break;
            }
            --index;
        }
    }

    private void updateToolbar() {
        // With controls off the bottom toolbar is left untouched.
        if (showControls) {
            final Menu menu = bottomToolbar.getMenu();
            // Clearing first keeps repeated calls, such as from onConfigurationChanged, from
            // adding the items twice.
            menu.clear();

            bottomToolbar.inflateMenu(AppResources.menu.menu_inapp_browser);
            bottomToolbar.setVisibility(View.VISIBLE);

            int size = menu.size();
            for (int i = 0; i < size; i++) {
                final MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                DrawableTintHelper.tint(getContext(), icon, AppResources.color.app_actionbar_icon_color);
            }
            bottomToolbar.setOnMenuItemClickListener(this);
            // applyAlpha with 1f gives the action bar color at full opacity.
            final int backgroundColor = DrawableTintHelper.applyAlpha(ContextCompat.getColor(getContext(), AppResources.color.app_actionbar_background_color), 1f);
            bottomToolbar.setBackgroundColor(backgroundColor);

            // Hidden after inflation, so every rebuild hides the item again.
            if (!allowOpenExternal) {
                final MenuItem item = menu.findItem(AppResources.id.action_open_external);
                if (item != null) {
                    item.setVisible(false);
                }
            }

        }
    }

    /**
     * Loads a blank page and swaps in default clients, so the old clients no longer call back into
     * this fragment. Then detaches the web view from its parent, destroys it and drops the reference.
     */
    private void destroyWebView() {
        if (webView != null) {
            // erase previous page
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            // remove from parent
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(webView);
            }
            webView.removeListener(this);
            webView.destroy();
            webView = null;
        }
    }

    private ActionBar getSupportActionBar() {
        // The host must be an AppCompatActivity, or the cast throws ClassCastException; the
        // returned action bar may be null.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        return activity.getSupportActionBar();
    }

}
