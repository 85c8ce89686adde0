/*
 * Shows one kiosk issue's info card and, once its full content or its preview package is on disk,
 * a table of contents of its pages beside or below it. onCreate restores the saved issue state and
 * builds the long-lived PreviewAdapter. onKioskUpdated resolves the issue once and either restores
 * a saved TOC or calls loadToc. loadToc reads the bundle off the main thread, and showToc slides
 * the info container before handing the TOC to the adapter and calling updateViews, which derives
 * visibility and the adapter's item from download and purchase state. PreviewAnimator ties the
 * list's scroll position to the info card's animations.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.OfflineDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.tracking.event.preview.IssueTocShownEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.event.preview.PreviewTocShownEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.event.preview.TocItemSelectedEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.storytellingengine.android.widget.animation.CancelAwareAnimatorListener;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskIssuePreviewFragment extends PurpleKioskBaseFragment implements View.OnClickListener, View.OnTouchListener, ConnectivityListener, ContentManagerListener, KioskManager.KioskListener, PreviewAdapter.PreviewAdapterListener {

    /**
     * Logger shared by the fragment and its callbacks for warnings about missing TOCs, missing
     * issues and ignored download requests.
     */
    static final Logger LOG = LoggerFactory.getLogger(KioskIssuePreviewFragment.class);

    /**
     * States that count as "a download is running" in onTocDownloadRequested, onKioskUpdated and
     * updateViews; post-processing is included, so an issue still being unpacked is treated like
     * one still downloading.
     */
    private static final EnumSet<IssueState> DOWNLOADING_STATES = EnumSet.of(IssueState.DOWNLOADING, IssueState.DOWNLOAD_QUEUED, IssueState.POST_PROCESSING);


    /**
     * Holds the background TOC loads; cleared in onDestroyView so no result reaches views that are
     * gone, while clear (unlike dispose) lets a recreated view add new loads.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Source of issue states, download checks, content files and download requests; its listener
     * is added in onCreate and removed in onDestroy, so it spans the whole fragment life, not just
     * the view's.
     */
    KioskSettings issueDownloadManager;

    /**
     * Only used to ask whether an issue needs a purchase, both for navigation arguments and for
     * updateViews.
     */
    KioskPurchasesManager kioskSettings;

    /**
     * Opens the selected issue from a TOC node and supplies navigationListener in onCreate.
     */
    KioskContext navigator;

    /**
     * Answers isConnected for snackbar state and download requests, and calls back on connect and
     * disconnect between onStart and onStop.
     */
    ConnectivityService connectivityChecker;

    ContentManager contentManager;

    /**
     * Delivers kiosk updates to onKioskUpdated; registered only while started.
     */
    KioskManagerImpl kioskNotifier;

    /**
     * The Bundle given to onCreate, kept so onKioskUpdated can rebuild a saved TOC and so
     * TOC-shown events fire only on a fresh start (null here), not after recreation.
     */
    Bundle savedState2;

    /**
     * Receives tracking events for TOC display and TOC item selection; may be null, and every use
     * checks for that.
     */
    KioskListener navigationListener;

    /**
     * Set once any package state change matches this issue or its preview; decides whether the
     * saved state comes from the live download manager and whether a cancelled download counts in
     * updateViews.
     */
    private boolean issueStateChanged;

    private RecyclerView recyclerView;

    private KioskIssueInfoView issueInfoView;

    private View placeholderPageInfo;

    private View issueInfoContainer;

    /**
     * The last slide started by showToc, kept so clearViews can cancel it before the views are
     * released.
     */
    private ViewPropertyAnimator slideAnimator;


    protected PreviewAdapter previewAdapter;

    protected LinearLayoutManager layoutManager;

    private ProgressBar progressBar;

    /**
     * Scroll-driven animator for the info card; built in onViewCreated and attached or detached by
     * updateViews.
     */
    protected PreviewAnimator itemAnimator;

    /**
     * Latest offline snackbar; replaced on each showOfflineSnackbar call and only dismissed if it
     * is still shown.
     */
    private Snackbar snackbar;

    /**
     * Last pointer position seen by onTouch; updated on every move so movement is summed step by
     * step, not measured from the first touch.
     */
    private float touchDownX;

    private float touchDownY;

    /**
     * Sum of horizontal plus vertical distance moved since the last ACTION_DOWN; compared against
     * touchSlop on release.
     */
    private float totalMovement;

    /**
     * System touch slop in pixels, read in onViewCreated; movement below it counts as a tap.
     */
    private float touchSlop;

    /**
     * Id passed through newInstance; only resolved to an Issue when the kiosk data arrives.
     */
    private String issueId;

    /**
     * Null until onKioskUpdated finds the issue; most callbacks return or skip work while it is
     * null, and onKioskUpdated uses it to run only once.
     */
    private Issue issue;

    /**
     * Stores the issue id under "ARG_ISSUE_ID", the key onCreate reads back; the fragment does
     * nothing with the id until a kiosk update arrives.
     */
    public static KioskIssuePreviewFragment newInstance(String issueId) {
        KioskIssuePreviewFragment fragment = new KioskIssuePreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_ISSUE_ID", issueId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent kioskPurpleComponent) {
        kioskPurpleComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so the fragment must be created through newInstance.
        issueId = getArguments().getString("ARG_ISSUE_ID");
        savedState2 = savedInstanceState;

        IssueState issueState = IssueState.UNAVAILABLE;
        // With no saved state the adapter starts as UNAVAILABLE; otherwise the state comes back
        // from its ordinal, which onSaveInstanceState wrote, so reordering IssueState would
        // restore the wrong state.
        if (savedInstanceState != null && savedInstanceState.containsKey("STATE_ISSUE_STATE")) {
            issueState = IssueState.values()[savedInstanceState.getInt("STATE_ISSUE_STATE")];
            issueStateChanged = savedInstanceState.getBoolean("STATE_ISSUE_STATE_CHANGED");
        }
        // Read once here; a listener the navigator provides later is not picked up.
        navigationListener = navigator.getKioskListener();
        // The adapter is built here rather than with the view so it survives view recreation; it
        // is destroyed only in onDestroy.
        previewAdapter = new PreviewAdapter(getContext(), issueState, issueDownloadManager, connectivityChecker);
        previewAdapter.setListener(this);
        issueDownloadManager.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_issue_preview, container, false);
    }

    /**
     * Builds the list and info card for the current orientation: a vertical list with slide-up
     * item entry in portrait, a horizontal list with slide-in-left entry in landscape. Both the
     * list and the info container start hidden until kiosk data arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
        progressBar = (ProgressBar) view.findViewById(AppResources.id.progress);

        final Resources resources = getResources();
        // Any orientation other than landscape, including undefined, is treated as portrait.
        boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean vertical = !landscape;
        layoutManager = new LinearLayoutManager(getContext(), vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);

        recyclerView = (RecyclerView) view.findViewById(AppResources.id.recycler_issue_preview);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        jp.wasabeef.recyclerview.animators.BaseItemAnimator animator = landscape ? new jp.wasabeef.recyclerview.animators.SlideInLeftAnimator() : new jp.wasabeef.recyclerview.animators.SlideInUpAnimator();
        animator.setAddDuration(500);
        recyclerView.setItemAnimator(animator);
        recyclerView.setOnTouchListener(this);
        recyclerView.setAdapter(previewAdapter);

        issueInfoView = (KioskIssueInfoView) view.findViewById(AppResources.id.kiosk_issue_info);
        issueInfoView.setClickable(true);
        // Scaled slop for this display, used by onTouch to tell taps from drags.
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        issueInfoContainer = view.findViewById(AppResources.id.container_issue_info);
        issueInfoContainer.setVisibility(View.GONE);

        placeholderPageInfo = view.findViewById(AppResources.id.placeholder_page_info);

        // In landscape the info card is only marked ready after the layout pass below has fitted
        // the preview area; in portrait it is ready at once.
        if (landscape) {
            final View placeholder = placeholderPageInfo;
            final KioskIssueInfoView issueInfo = issueInfoView;
            // Runs on each layout of the root view until the available area is wide enough for the
            // preview ratio or has already been padded once, then removes itself.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int startInfoWidth = resources.getDimensionPixelSize(AppResources.dimen.fragment_kiosk_issue_preview_recycler_start_margin);
                    int minPadding = resources.getDimensionPixelSize(AppResources.dimen.fragment_kiosk_issue_preview_recycler_side_margin);

                    float wWidth = right - left - v.getPaddingLeft() - v.getPaddingRight();
                    // The area under the placeholder; a zero or negative height means the view has
                    // not been measured yet, so the check waits for a later layout.
                    float wHeight = bottom - top - v.getPaddingTop() - v.getPaddingBottom() - placeholder.getHeight();
                    if (wHeight <= 0) {
                        return;
                    }
                    float wRatio = wWidth / wHeight;
                    // too tall for the preview ratio: center the preview vertically via padding
                    if (wRatio < 2.4324324F && v.getPaddingTop() == minPadding) {
                        int left1 = view.getPaddingLeft();
                        int right1 = view.getPaddingRight();
                        float previewWidth = wWidth - startInfoWidth;
                        float previewHeight = previewWidth / 2.4324324F;
                        // Pads top and bottom equally to centre the preview. For example, wWidth
                        // 1200, wHeight 720, startInfoWidth 300 and minPadding 16 give
                        // previewWidth 900, previewHeight about 370 and padding 16 + 175 = 191.
                        int padding = minPadding + (int) ((wHeight - previewHeight) / 2);
                        view.setPadding(left1, padding, right1, padding);
                        // The relayout is posted instead of called inside the layout pass; on that
                        // pass the top padding no longer equals minPadding, so the else branch
                        // marks the card ready and removes the listener.
                        view.post(view::requestLayout);
                    } else {
                        // Reached when the ratio already fits (for example 1200 wide by 400 high
                        // gives 3.0) or the padding was already applied.
                        issueInfo.markReady(true);
                        view.removeOnLayoutChangeListener(this);
                    }
                }
            });
        } else {
            issueInfoView.markReady(true);
        }

        // Needs issueInfoView's child views, so it is created after the info view is found.
        itemAnimator = new PreviewAnimator(issueInfoView);
        // Shows the offline snackbar right away if there is no connection when the view appears.
        updateConnectionStatus();
    }

    /**
     * Kiosk and connectivity listeners are active only while started and are removed in onStop, so
     * updates that arrive while stopped are not seen.
     */
    @Override
    public void onStart() {
        super.onStart();
        kioskNotifier.addListener(this);
        connectivityChecker.addListener(this);
    }

    /**
     * Rebinds the info card to the issue after onPause unbound it; skipped until onKioskUpdated
     * has found the issue.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (issueInfoView != null && issue != null) {
            issueInfoView.displayIssue(issue, this, KioskIssueInfoView.DisplayMode.PREVIEW);
        }
    }

    @Override
    public void onPause() {
        if (issueInfoView != null) {
            issueInfoView.unbind();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        kioskNotifier.removeListener(this);
        connectivityChecker.removeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Disposes pending TOC loads so their callbacks cannot touch views released with this
        // view.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Drops every view reference and listener: the touch handlers, the running slide and the
     * recycler's adapter, layout manager and animator. The adapter itself is kept for the next
     * view.
     */
    @Override
    protected void clearViews() {
        View view = getView();
        if (view != null) {
            view.setOnTouchListener((View.OnTouchListener) null);
        }

        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }

        layoutManager = null;

        if (recyclerView != null) {
            recyclerView.setAdapter((RecyclerView.Adapter) null);
            recyclerView.setLayoutManager(null);
            recyclerView.setItemAnimator(null);
            recyclerView.setOnTouchListener((View.OnTouchListener) null);
            recyclerView = null;
        }

        if (issueInfoView != null) {
            issueInfoView.unbind();
            issueInfoView = null;
        }
        issueInfoContainer = null;
        placeholderPageInfo = null;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    /**
     * Saves the adapter's TOC (navigation, item id and content bundle) under the keys
     * onKioskUpdated looks for, plus the issue state as an ordinal. Each TOC key is written only
     * when present, so a restore requires both navigation and item id.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Navigation tocNavigation = previewAdapter.getNavigation();
        if (tocNavigation != null) {
            outState.putParcelable("STATE_TOC_NAVIGATION", tocNavigation);
        }
        ChannelItem tocIssue = previewAdapter.getTocItem();
        if (tocIssue != null) {
            outState.putString("STATE_TOC_ISSUE_ID", tocIssue.getId());
        }
        ContentBundle tocBundle = previewAdapter.getContentBundle();
        if (tocBundle != null) {
            outState.putParcelable("STATE_TOC_CONTENT_BUNDLE", tocBundle);
        }
        outState.putBoolean("STATE_ISSUE_STATE_CHANGED", issueStateChanged);
        // Once a package event matched this issue, the live state from the download manager is
        // saved for the adapter's item rather than the adapter's possibly stale state.
        if (issueStateChanged) {
            ChannelItem channelItem = previewAdapter.getItem();
            outState.putInt("STATE_ISSUE_STATE", issueDownloadManager.getIssueState(channelItem).ordinal());
        } else {
            outState.putInt("STATE_ISSUE_STATE", previewAdapter.getIssueState().ordinal());
        }
    }

    /**
     * Removes the listener added in onCreate and frees the adapter, both of which outlive the
     * views.
     */
    @Override
    public void onDestroy() {
        issueDownloadManager.removeListener(this);
        previewAdapter.destroy();
        super.onDestroy();
    }

    /**
     * Clears the adapter listener and then finishes the activity with its shared-element exit
     * transition.
     */
    @Override
    public void onClick(View view) {
        previewAdapter.setListener((PreviewAdapter.PreviewAdapterListener) null);
        getActivity().supportFinishAfterTransition();
    }

    /**
     * Tracks total pointer travel so a tap anywhere on the root view or list closes the preview,
     * while drags and scrolls do not. It always returns false, so the list still receives every
     * event and keeps scrolling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                totalMovement = 0;
                touchDownX = x;
                touchDownY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Adds this step's distance and moves the reference point, so back-and-forth
                // motion still adds up. For example, with slop 24, down at (100,100), move to
                // (105,103) adds 8.
                totalMovement += Math.abs(touchDownX - x) + Math.abs(touchDownY - y);
                touchDownX = x;
                touchDownY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The last step is added before the check; continuing the example, up at (106,104)
                // adds 2, total 10 < 24, so the preview closes.
                totalMovement += Math.abs(touchDownX - x) + Math.abs(touchDownY - y);
                // a tap (no real movement) closes the preview
                if (totalMovement < touchSlop) {
                    previewAdapter.setListener((PreviewAdapter.PreviewAdapterListener) null);
                    getActivity().supportFinishAfterTransition();
                }
            }
            // ACTION_UP has no break and falls through to here, so every path returns false.
            case MotionEvent.ACTION_CANCEL:
            default: {
                return false;
            }
        }
        return false;
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    /**
     * Starts downloading the requested item only when online and when neither the issue nor its
     * preview is in a running download state while the other is already downloaded. Otherwise it
     * only logs both states.
     */
    @Override
    public void onTocDownloadRequested(ChannelItem item) {
        if (connectivityChecker.isConnected()) {
            // Throws if called before onKioskUpdated has resolved the issue.
            Preconditions.checkNotNull(issue);
            PreviewIssue previewIssue = issue.getPreviewIssue();
            IssueState previewState = issueDownloadManager.getIssueState(previewIssue);
            IssueState issueState = issueDownloadManager.getIssueState(issue);
            // This flag is false only when the preview is in a running download state and the full
            // issue is downloaded; the next line checks the same pair the other way round.
            boolean previewDownloadQueued = DOWNLOADING_STATES.contains(previewState) && issueDownloadManager.isDownloaded(issue) ? false : true;
            boolean issueDownloadQueued = DOWNLOADING_STATES.contains(issueState) && issueDownloadManager.isDownloaded(issue.getPreviewIssue()) ? false : true;

            if (previewDownloadQueued && issueDownloadQueued) {
                issueDownloadManager.download(item);
            } else {
                LOG.warn("onTocDownloadRequested for issue state: {}, preview state: {}", issueState, previewState);
            }
        }
    }

    @Override
    public void onPreviewClosed() {
    }

    /**
     * Opens the issue at the page the chosen TOC node points to. It does nothing unless the node
     * has a target URL, a bundle is loaded and the URL maps to content in that bundle's index.
     */
    @Override
    public void onNavigationNodeSelected(NavigationNode selectedTocNode) {
        String targetUrl = selectedTocNode.getTargetUrl();
        if (targetUrl != null) {
            ContentBundle bundle = previewAdapter.getContentBundle();
            if (bundle != null) {
                Content content = bundle.getIndex().findContentByTargetUrl(targetUrl);
                if (content != null) {
                    boolean requirePurchase = kioskSettings.isPurchaseRequired(issue);
                    // Navigates into the preview when the adapter's TOC was built from the
                    // preview, otherwise into the full issue.
                    ChannelItem itemToNavigate = previewAdapter.getTocItem() instanceof PreviewIssue ? issue.getPreviewIssue() : issue;
                    Bundle extras = KioskUtils.buildIssueArguments(itemToNavigate, content.getPageIndex(), requirePurchase);
                    extras.putBundle("EXTRA_CONTENT_METADATA", KioskUtils.buildIssueInfoArguments(itemToNavigate));
                    navigator.openIssue(itemToNavigate.getId(), itemToNavigate.getVersion(), itemToNavigate.getDisplayName(), extras);
                    if (navigationListener != null) {
                        // The tracking event always names the full issue; for a preview it uses
                        // the issue the preview belongs to.
                        if (itemToNavigate instanceof PreviewIssue) {
                            PreviewIssue previewIssue = (PreviewIssue) itemToNavigate;
                            navigationListener.onFirstEvent(new TocItemSelectedEvent(previewIssue.getIssue()));
                        } else if (itemToNavigate instanceof Issue) {
                            navigationListener.onFirstEvent(new TocItemSelectedEvent(itemToNavigate));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int partial, long written, long total) {

    }

    @Override
    public void onKioskSyncStarted() {
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int numerator, long denominator, long written) {

    }

    @Override
    public void onKioskSyncFinished() {
    }

    /**
     * Marks the adapter as failed and shows the offline dialog through the child fragment manager,
     * so it goes away with this fragment.
     */
    @Override
    public void onKioskNotAvailable() {
        previewAdapter.setIssueState(IssueState.DOWNLOAD_FAILED);
        OfflineDialogFragment fragment = OfflineDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), OfflineDialogFragment.TAG);
    }

    @Override
    public void onCategorySelectionNeeded() {

    }

    /**
     * Reacts only to packages whose id matches the issue or its preview. A completed download
     * loads that package's TOC at once (no delay), and a queued full-issue download is passed to
     * the adapter. Any matching event also sets issueStateChanged.
     */
    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object extra) {
        if (issue == null) {
            return;
        }

        PreviewIssue previewIssue = issue.getPreviewIssue();
        String bundleId = contentPackage.getId();
        // A full issue id match is checked first, so when an event matches the issue, the preview
        // branch is not reached.
        if (newState == ContentPackageState.DOWNLOAD_COMPLETE) {
            if (issue.getId().equals(bundleId)) {
                loadToc(issue, false);
            } else if (previewIssue != null && previewIssue.getId().equals(bundleId)) {
                loadToc(previewIssue, false);
            }
        } else if (newState == ContentPackageState.DOWNLOAD_QUEUED && issue.getId().equals(bundleId)) {
            previewAdapter.markDownloadQueued(issue);
        }

        // Set for every state change of either package, not only completed ones, and never reset
        // during the fragment's life.
        if ((previewIssue != null && previewIssue.getId().equals(bundleId)) || issue.getId().equals(bundleId)) {
            issueStateChanged = true;
        }
    }

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
        dismissOfflineSnackbar();
    }

    @Override
    public void onDisconnected() {
        showOfflineSnackbar();
    }

    /**
     * Resolves the issue from the first kiosk that contains it and sets up the screen once. If the
     * id is missing, the activity finishes instead. Later updates return early because issue is
     * already set.
     */
    @Override
    public void onKioskUpdated(Kiosk kiosk) {
        if (issue != null) {
            return;
        }
        // The cast assumes the found item is an Issue.
        issue = (Issue) KioskUtils.findIssueById(kiosk, issueId);
        if (issue == null) {
            LOG.warn("Issue with id {} not available, exiting preview", issueId);
            getActivity().supportFinishAfterTransition();
        } else {
            issueInfoView.displayIssue(issue, this, KioskIssueInfoView.DisplayMode.PREVIEW);
            progressBar.setVisibility(View.GONE);
            issueInfoContainer.setVisibility(View.VISIBLE);

            PreviewIssue preview = issue.getPreviewIssue();
            boolean previewDownloaded = issueDownloadManager.isDownloaded(preview);
            boolean fullIssueDownloaded = issueDownloadManager.isDownloaded(issue);
            boolean isBeingDownloaded = DOWNLOADING_STATES.contains(issueDownloadManager.getIssueState(issue));

            // A restore needs both the navigation and the item id; the content bundle may be
            // absent and is then passed on as null.
            if (savedState2 != null && savedState2.containsKey("STATE_TOC_NAVIGATION") && savedState2.containsKey("STATE_TOC_ISSUE_ID")) {
                final ChannelItem issue = KioskUtils.findIssueById(kiosk, savedState2.getString("STATE_TOC_ISSUE_ID"));
                final Navigation tocNavigation = (Navigation) savedState2.getParcelable("STATE_TOC_NAVIGATION");
                final ContentBundle tocBundle = (ContentBundle) savedState2.getParcelable("STATE_TOC_CONTENT_BUNDLE");
                // Looks up the saved item's content file on an I/O thread. A missing file clears
                // the TOC, an empty saved navigation clears it as well, and otherwise showToc
                // slides it back in.
                disposables
                        .add(Single
                                .fromCallable(() -> Optional.fromNullable(issueDownloadManager.getContentFile(issue)))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(bundleOptional -> {
                                            if (bundleOptional.isPresent()) {
                                                previewAdapter.setToc(issue, tocNavigation, tocBundle, (File) bundleOptional.get());
                                                if (tocNavigation != null && !tocNavigation.getNavigationNodes().isEmpty()) {
                                                    showToc(tocBundle, tocNavigation, issue, (File) bundleOptional.get());
                                                } else {
                                                    LOG.warn("No toc for content");
                                                    previewAdapter.clearToc();
                                                    updateViews();
                                                }
                                            } else {
                                                previewAdapter.clearToc();
                                                updateViews();
                                            }
                                        },
                                        error -> {
                                            LOG.error("Error showing toc issue: {}", error.getMessage(), error);
                                        }));
            } else if (fullIssueDownloaded || (previewDownloaded && !isBeingDownloaded)) {
                // Without saved state, the TOC load waits until the info card reports its pending
                // transition. The listener clears itself first so it runs only once, and the load
                // uses the one-second delay.
                issueInfoView.setPendingTransitionListener(() -> {
                    issueInfoView.setPendingTransitionListener(null);
                    // Prefers the full issue's content whenever it is downloaded, even if the
                    // preview is downloaded too.
                    ChannelItem sourceIssue = fullIssueDownloaded ? issue : issue.getPreviewIssue();
                    loadToc(sourceIssue, true);
                });
            }
            // Runs right away in every branch, so visibility and the adapter item reflect the
            // current state before any TOC has loaded.
            updateViews();
        }
    }

    /**
     * Derives from download, purchase and TOC state whether the TOC area is shown, whether the
     * adapter's TOC is cleared, and which item (preview, full issue or none) the adapter shows. It
     * is called after every TOC load, failure or restore.
     */
    void updateViews() {
        IssueState issueState = issueDownloadManager.getIssueState(issue);
        boolean hasPreview = issue != null && issue.getPreviewIssue() != null;
        boolean isIssueDownloaded = issueDownloadManager.isDownloaded(issue);
        boolean isPreviewDownloaded = issueDownloadManager.isDownloaded(issue.getPreviewIssue());
        boolean isDownloadInProgress = DOWNLOADING_STATES.contains(issueState);
        // True for UNAVAILABLE or OUTDATED, the two states in which the preview, not the issue, is
        // offered in the adapter.
        boolean isAvailable = issueState == IssueState.UNAVAILABLE || issueState == IssueState.OUTDATED;
        boolean hasToc = previewAdapter.getNavigation() != null && !previewAdapter.getNavigation().getNavigationNodes().isEmpty();
        boolean hasContent = isPreviewDownloaded || isIssueDownloaded;
        boolean isContentAvailable = hasContent && hasToc;
        boolean requiresIssuePurchase = kioskSettings.isPurchaseRequired(issue);
        // With || binding more loosely than &&, an issue counts as having children if it has a
        // preview, or else if it has thumbnails.
        boolean hasIssueChildren = hasPreview || issue != null && !issue.getThumbnails().isEmpty();
        boolean isIssuePurchasedPreview = hasPreview && (!isPreviewDownloaded) && (!isIssueDownloaded || isDownloadInProgress);
        // Because && binds before ||, any running download makes this true on its own, whatever
        // the preview and purchase flags are.
        boolean isIssueSelected = !hasPreview && hasIssueChildren && requiresIssuePurchase && !isIssueDownloaded || isDownloadInProgress;
        // Only a cancellation seen by this fragment counts; a cancelled state restored without a
        // matching package event is ignored.
        boolean isDownloadCancelled = issueStateChanged && issueState == IssueState.DOWNLOAD_CANCELLED;
        // For example, an issue with a preview where neither package is downloaded gives
        // isIssuePurchasedPreview true, so the list area is shown even before any TOC exists.
        boolean showToc = isContentAvailable || isIssuePurchasedPreview || isIssueSelected || isDownloadCancelled;

        final int orientation = getResources().getConfiguration().orientation;
        if (showToc) {
            itemAnimator.attach(recyclerView);

            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            if (issueInfoContainer != null) {
                ViewUtils.setGravity(issueInfoContainer.getLayoutParams(), 0);
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE && placeholderPageInfo != null) {
                placeholderPageInfo.setVisibility(View.VISIBLE);
            }

            if (issueInfoView != null) {
                issueInfoView.requestLayout();
            }
        } else {
            itemAnimator.detach(recyclerView);
            hideToc(orientation);
        }
        // With nothing downloaded or the download cancelled, any TOC held by the adapter is
        // dropped, whether or not the list is shown.
        if (!hasContent || isDownloadCancelled) {
            previewAdapter.clearToc();
        }
        // Example: preview exists, issue not downloaded, state OUTDATED, not cancelled, so the
        // adapter shows the preview. A running or cancelled download shows the full issue instead,
        // as does a required purchase with no content.
        if (hasPreview && !isIssueDownloaded && isAvailable && !isDownloadCancelled) {
            previewAdapter.setItem(issue.getPreviewIssue());
        } else if ((requiresIssuePurchase && !hasContent) || isDownloadInProgress || isDownloadCancelled) {
            previewAdapter.setItem(issue);
        } else {
            previewAdapter.clearItem();
        }
    }

    /**
     * Reads the TOC of the given item's downloaded bundle on an I/O thread, optionally one second
     * later, and on the main thread either slides it in with showToc or clears the TOC and
     * refreshes the views.
     */
    private void loadToc(final ChannelItem issue, boolean delay) {
        // The bundle and its root directory are paired, then paired again with the filtered
        // navigation, so the result is ((bundle, rootDir), navigation). singleOrError fails unless
        // loadBundle emits exactly one bundle, and that failure goes to the error branch.
        disposables.add(Observable.fromCallable(() -> new FileCache(issueDownloadManager, issue.getId(), issue.getVersion()))
                .flatMap(bundleCache -> BundleUtils.loadBundle(bundleCache).zipWith(Observable.just(bundleCache.getRootDir()), Pair::create))
                .map(bundleAndNavigation -> {
                    Navigation filteredNavigation = BundleUtils.getNavigation(bundleAndNavigation.first);
                    return Pair.create(bundleAndNavigation, filteredNavigation);
                })
                .singleOrError()
                .delay(delay ? 1000 : 0, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        navigationBundle -> {
                            ContentBundle bundle = navigationBundle.first.first;
                            Navigation tocNavigation = navigationBundle.second;
                            // A bundle without navigation nodes is handled like a failed load: the
                            // TOC is cleared and the views are recomputed.
                            if (tocNavigation == null || tocNavigation.getNavigationNodes().isEmpty()) {
                                LOG.warn("No toc for content");
                                previewAdapter.clearToc();
                                updateViews();
                            } else {
                                showToc(bundle, tocNavigation, issue, navigationBundle.first.second);
                            }
                        },
                        error -> {
                            // Any load error only logs and falls back to the no-TOC state; it is
                            // never retried.
                            error.fillInStackTrace();
                            LOG.warn("No toc for content: {}", error.getMessage(), error);
                            previewAdapter.clearToc();
                            updateViews();
                        }
                ));
    }

    /**
     * Slides the info container to the parent's padding edge (left in landscape, top in portrait)
     * over 300 ms. Only when the slide ends does it give the TOC to the adapter and recompute the
     * views.
     */
    void showToc(final ContentBundle bundle, final Navigation navigation, final ChannelItem issue, File bundleUrl) {
        final View tocContainer = issueInfoContainer;
        final ViewPropertyAnimator tocAnimator;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View parentView = (View) tocContainer.getParent();
            int left = parentView.getPaddingLeft();
            // The offset that brings the container's edge to the parent's padding; for example, a
            // container at top 500 in a parent with top padding 40 moves by -460.
            int x = -(tocContainer.getLeft() - left);
            tocAnimator = tocContainer
                    .animate()
                    .translationX(x);
        } else {
            View parentView = (View) tocContainer.getParent();
            int top = parentView.getPaddingTop();
            int y = -(tocContainer.getTop() - top);
            tocAnimator = tocContainer
                    .animate()
                    .translationY(y);
        }
        // Stored in slideAnimator so clearViews can cancel it. A cancelled slide or a detached
        // fragment skips all the end work.
        tocAnimator.setListener(new CancelAwareAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The end callback fires after a cancel too, so this guard is what stops a
                // cancelled slide from setting the TOC.
                if (!isAdded() || isCanceled()) {
                    return;
                }

                // TOC-shown events are sent only on a fresh start; a fragment restored from saved
                // state sends none.
                if (savedState2 == null && navigationListener != null) {
                    if (issue instanceof PreviewIssue) {
                        PreviewIssue previewIssue = (PreviewIssue) issue;
                        navigationListener.onFirstEvent(new PreviewTocShownEvent(previewIssue.getIssue()));
                    } else if (issue instanceof Issue) {
                        navigationListener.onFirstEvent(new IssueTocShownEvent(issue));
                    }
                }

                // The adapter gets the TOC before updateViews runs, so hasToc is true when the
                // layout is recomputed.
                previewAdapter.setToc(issue, navigation, bundle, bundleUrl);
                updateViews();
                // The translation is cleared only after updateViews has set the new layout state.
                tocContainer.setTranslationX(0);
                tocContainer.setTranslationY(0);
            }
        }).setDuration(300);
        slideAnimator = tocAnimator;
        slideAnimator.start();
    }

    /**
     * Hides the list and centres the info container. If the list is visible, the container first
     * slides to the centre over 300 ms and the rest is applied at the end; if the list is already
     * gone, it is applied at once.
     */
    private void hideToc(final int orientation) {
        // The views are copied to locals so the end callback still has them after clearViews nulls
        // the fields.
        if (recyclerView.getVisibility() != View.GONE) {
            final View tocContainer = issueInfoContainer;
            final RecyclerView list = recyclerView;
            final View placeholderPageInfo = this.placeholderPageInfo;
            final KioskIssueInfoView issueInfoView = this.issueInfoView;

            final ViewPropertyAnimator tocAnimator;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View parentView = (View) tocContainer.getParent();
                int left = parentView.getPaddingLeft();
                // Offset that centres the container in the parent's content width; for example,
                // parent 1000, container 300 and padding 20 give (1000 - 300 - 20) / 2 = 340.
                int x = (parentView.getWidth() - tocContainer.getWidth() - left) / 2;
                tocAnimator = tocContainer
                        .animate()
                        .translationX(x);
            } else {
                View parentView = (View) tocContainer.getParent();
                int top = parentView.getPaddingTop();
                int y = (parentView.getHeight() - tocContainer.getHeight() - top) / 2;
                tocAnimator = tocContainer
                        .animate()
                        .translationY(y);
            }
            tocAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A detached fragment skips the end work, and the translation is left as it
                    // is.
                    if (!isAdded()) {
                        return;
                    }
                    // The list is hidden and the gravity and translation are reset together, so
                    // the centred layout replaces the animated offset without a visible jump.
                    list.setVisibility(View.GONE);
                    ViewUtils.setGravity(tocContainer.getLayoutParams(), 17);

                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        placeholderPageInfo.setVisibility(View.VISIBLE);
                    }

                    issueInfoView.requestLayout();

                    tocContainer.setTranslationX(0);
                    tocContainer.setTranslationY(0);

                }
            }).setDuration(300).start();
        } else {
            recyclerView.setVisibility(View.GONE);
            ViewUtils.setGravity(issueInfoContainer.getLayoutParams(), 17);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                placeholderPageInfo.setVisibility(View.VISIBLE);
            }
            issueInfoView.requestLayout();
        }
    }

    @Override
    public void onKioskSyncError(KioskManager.ErrorType errorType, Exception ex, Kiosk kiosk) {
    }

    /**
     * Brings the snackbar in line with the current connection, since connectivity callbacks only
     * report changes.
     */
    private void updateConnectionStatus() {
        if (connectivityChecker.isConnected()) {
            dismissOfflineSnackbar();
        } else {
            showOfflineSnackbar();
        }
    }

    private void dismissOfflineSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Builds a new indefinite snackbar in the offline colours each time, so it stays until
     * onConnectivityChanged dismisses it. Without a view nothing is shown.
     */
    private void showOfflineSnackbar() {
        View view = getView();
        if (view != null) {
            // Stores the new snackbar in the field, so only the most recent one is the one
            // dismissOfflineSnackbar can close.
            snackbar = Snackbar.make(view, AppResources.string.dialog_offline_title, Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            Context context = getContext();
            int backgroundColor = ContextCompat.getColor(context, AppResources.color.kiosk_no_connection_overlay_background_color);
            snackbarView.setBackgroundColor(backgroundColor);

            TextView textView = (TextView) ViewUtils.findView(snackbarView, AppResources.id.snackbar_text);
            int textColor = ContextCompat.getColor(context, AppResources.color.kiosk_no_connection_overlay_text_color);
            textView.setTextColor(textColor);

            snackbar.show();
        }
    }

    /**
     * Drives info-card animations from the list's scroll position instead of time. After each
     * attach, its first layout of the info card builds 1000 ms linear animators, and every scroll
     * seeks them with setCurrentPlayTime. In landscape it also fades the page info of pages
     * sliding under the card.
     */
    private static class PreviewAnimator extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener {

        private final KioskIssueInfoView issueInfoView;

        private final View buttonsContainer;

        private final View thumbContainer;

        private final View titleView;

        private final View descriptionView;

        private final View ratioContainer;

        /**
         * Animators are never started; they are only seeked, so each value follows the scroll
         * position directly.
         */
        private final List<ValueAnimator> animators;

        /**
         * The attached list, or null once detached; onLayoutChange reads it to set the first
         * progress.
         */
        private RecyclerView recyclerView;

        public static final LinearInterpolator INTERPOLATOR = new LinearInterpolator();

        /**
         * Looks up the card's sub-views once; they must exist in the card's layout, since the
         * animators target them directly.
         */
        PreviewAnimator(KioskIssueInfoView issueInfoView) {
            this.issueInfoView = issueInfoView;

            buttonsContainer = issueInfoView.findViewById(AppResources.id.container_buttons);
            thumbContainer = issueInfoView.findViewById(AppResources.id.container_issue_thumb);
            titleView = issueInfoView.findViewById(AppResources.id.txt_issue_title);
            descriptionView = issueInfoView.findViewById(AppResources.id.txt_issue_description);
            ratioContainer = issueInfoView.findViewById(AppResources.id.container_ratio);

            animators = new ArrayList<>(10);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateAnimationProgress(recyclerView);
        }

        /**
         * Removes itself first, so the animators are built once per attach, and then applies the
         * current scroll progress.
         */
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            setupAnimations(v);
            updateAnimationProgress(recyclerView);
        }

        /**
         * Only a LinearLayoutManager is accepted, because progress is computed from its first and
         * last visible positions.
         */
        public void attach(RecyclerView recyclerView) {
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalArgumentException("Unsupported layout manager");
            }
            this.recyclerView = recyclerView;
            this.recyclerView.addOnScrollListener(this);
            issueInfoView.addOnLayoutChangeListener(this);
        }

        /**
         * Safe to call while not attached; it removes both listeners and forgets the list.
         */
        public void detach(RecyclerView recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeOnScrollListener(this);
            }
            issueInfoView.removeOnLayoutChangeListener(this);
            this.recyclerView = null;
        }

        /**
         * Builds the animators from the card's measured sizes, so it must run after layout. In
         * portrait the card rises by half its height while the thumbnail shrinks toward its
         * top-left and fades. Buttons and title move toward the line at three quarters of the
         * height, and the description fades. In landscape the card slides left by half its width.
         */
        private void setupAnimations(View v) {
            Context context = v.getContext();
            final int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int height = issueInfoView.getMeasuredHeight();
                int halfHeight = height / 2;
                int buttonsHeight = buttonsContainer.getMeasuredHeight();
                int paddingTop = ratioContainer.getPaddingTop();
                int buttonsTop = buttonsContainer.getTop() + paddingTop;

                // For example, height 800, buttons height 100 and buttonsTop 500 + 20 padding give
                // startButtonsOffset 600 and buttonsOffset 600 - 50 - 520 = 30.
                float startButtonsOffset = height * 0.75f;
                float buttonsOffset = startButtonsOffset - buttonsHeight / 2f - buttonsTop;

                int titleTop = titleView.getTop();
                final int titleHeight = titleView.getMeasuredHeight();
                // Same rule as the buttons: moves the title's centre onto the three-quarter line,
                // counting the ratio container's top padding.
                float otherTitlesOffset = startButtonsOffset - titleHeight / 2f - (titleTop + paddingTop);

                addAnimator(ObjectAnimator.ofFloat(issueInfoView, View.TRANSLATION_Y, 0, -halfHeight));
                addAnimator(ObjectAnimator.ofFloat(issueInfoView, View.TRANSLATION_Y, 0, -halfHeight));
                addAnimator(ObjectAnimator.ofFloat(issueInfoView, View.TRANSLATION_Y, 0, -halfHeight));
                addAnimator(ObjectAnimator.ofFloat(buttonsContainer, View.TRANSLATION_Y, 0, buttonsOffset));

                addAnimator(ObjectAnimator.ofFloat(thumbContainer, View.TRANSLATION_Y, 0, halfHeight));
                addAnimator(ObjectAnimator.ofFloat(thumbContainer, View.SCALE_X, 1, 0));
                addAnimator(ObjectAnimator.ofFloat(thumbContainer, View.SCALE_Y, 1, 0));
                addAnimator(ObjectAnimator.ofFloat(thumbContainer, View.ALPHA, 1, 0));

                addAnimator(ObjectAnimator.ofFloat(titleView, View.TRANSLATION_Y, 0, otherTitlesOffset));
                addAnimator(ObjectAnimator.ofFloat(titleView, View.TRANSLATION_X, 0, -titleView.getLeft()));
                addAnimator(ObjectAnimator.ofFloat(descriptionView, View.TRANSLATION_Y, 0, halfHeight));
                addAnimator(ObjectAnimator.ofFloat(descriptionView, View.TRANSLATION_X, 0, -descriptionView.getLeft()));
                addAnimator(ObjectAnimator.ofFloat(descriptionView, View.ALPHA, 1, 0));
                // A pivot at (0,0) makes the thumbnail shrink toward its top-left corner, not its
                // centre.
                thumbContainer.setPivotX(0);
                thumbContainer.setPivotY(0);
            } else { // ORIENTATION_LANDSCAPE
                float infoWidth = issueInfoView.getMeasuredWidth();
                float halfWidth = infoWidth / 2f;

                addAnimator(ObjectAnimator.ofFloat(issueInfoView, View.TRANSLATION_X, 0, -halfWidth));
                addAnimator(ObjectAnimator.ofFloat(thumbContainer, View.ALPHA, 1, 0));
                addAnimator(ObjectAnimator.ofFloat(descriptionView, View.ALPHA, 1, 0));
                addAnimator(ObjectAnimator.ofFloat(thumbContainer, View.TRANSLATION_X, 0, halfWidth));
            }
        }

        /**
         * Every animator gets the same 1000 ms linear timing, so a play time from 0 to 1000 maps
         * straight to 0 to 100 percent of each change.
         */
        private void addAnimator(ValueAnimator animator) {
            animator.setDuration(1000);
            animator.setInterpolator(INTERPOLATOR);
            animators.add(animator);
        }

        /**
         * Maps how far the first list item still covers the info area to a play time. For example,
         * with infoSize 800 and first child bottom 600: infoWidth is max(400, min(800, 600)) =
         * 600, and progress is (800 - 600) / 400 * 1000 = 500 ms. Bottom 800 or more gives 0; once
         * item 0 scrolls away, progress is 1000.
         */
        private void updateAnimationProgress(RecyclerView recyclerView) {
            int orientation = recyclerView.getContext().getResources().getConfiguration().orientation;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Height in portrait, width in landscape; half of it is the scroll distance over
                // which the animations run.
                int infoSize = getIssueInfoSize();
                int minAnimationBoundary = infoSize / 2;
                int offset = getIssueInfoOffset();
                int diff;
                // Only item 0 tracks the scroll distance; past it, progress is held at the end.
                if (firstVisibleItem == 0) {
                    View firstChild = recyclerView.getChildAt(0);
                    if (firstChild == null) {
                        // Item 0 being the first visible item requires the list to have a child at
                        // index 0.
                        throw new AssertionError("Should never happen");
                    }
                    int infoWidth;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        infoWidth = Math.max(minAnimationBoundary, Math.min(infoSize, firstChild.getBottom()));
                    } else { // ORIENTATION_LANDSCAPE
                        infoWidth = Math.max(minAnimationBoundary, Math.min(infoSize, firstChild.getRight()));
                    }
                    // The offset is added here and subtracted again below, so progress depends
                    // only on infoWidth.
                    diff = infoWidth + offset;
                } else {
                    diff = minAnimationBoundary + offset;
                }

                long animationDuration = 1000;
                // infoWidth stays between half and the whole info size, so progress stays between
                // 0 and 1000 ms.
                long animationProgress = (long) ((infoSize - (diff - offset)) / (float) minAnimationBoundary * animationDuration);

                for (ValueAnimator animator : animators) {
                    if (animator != null) {
                        animator.setCurrentPlayTime(animationProgress);
                    }
                }

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int firstCompletelyVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastCompletelyVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Loops from the first visible to the last fully visible page. Pages before
                    // the first fully visible one hide their page info and later ones show it; the
                    // first fully visible page is left for the fade below.
                    for (int visibleItem = firstVisibleItem; visibleItem < lastCompletelyVisibleItem + 1; visibleItem++) {
                        // Position 0 is skipped, and so is everything when no item is fully
                        // visible (-1).
                        if (visibleItem > 0 && firstCompletelyVisibleItem >= 0) {
                            View child = linearLayoutManager.findViewByPosition(visibleItem);
                            if (child != null) {
                                View pageInfo = child.findViewById(AppResources.id.container_page_info);
                                if (pageInfo != null) {
                                    if (visibleItem < firstCompletelyVisibleItem) {
                                        pageInfo.setAlpha(0);
                                    } else if (visibleItem > firstCompletelyVisibleItem) {
                                        pageInfo.setAlpha(1);
                                    }
                                }
                            }
                        }
                    }
                    // Fades the first fully visible page's info as its left edge passes under the
                    // card's right edge, translation included.
                    if (firstCompletelyVisibleItem > 0 || firstVisibleItem > 0) {
                        // fade the page info of the page sliding under the issue info
                        View child = linearLayoutManager.findViewByPosition(firstCompletelyVisibleItem);
                        if (child != null) {
                            int left = child.getLeft() + 1;
                            float startX = issueInfoView.getRight() + issueInfoView.getTranslationX();
                            View pageInfo = child.findViewById(AppResources.id.container_page_info);
                            if (left < startX) {
                                // For example, startX 400, left 300 and boundary 200 give alpha 1
                                // - 100 / 200 = 0.5.
                                pageInfo.setAlpha(1 - ((startX - left) / minAnimationBoundary));
                            }
                        }
                    }
                }
            }
        }

        /**
         * The card's size along the scroll axis: measured height in portrait, width otherwise.
         */
        private int getIssueInfoSize() {
            Context context = issueInfoView.getContext();
            final int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return issueInfoView.getMeasuredHeight();
            } else { // ORIENTATION_LANDSCAPE
                return issueInfoView.getMeasuredWidth();
            }
        }

        /**
         * The card's start position along the scroll axis; it cancels out of the progress
         * calculation.
         */
        private int getIssueInfoOffset() {
            Context context = issueInfoView.getContext();
            final int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return issueInfoView.getTop();
            } else { // ORIENTATION_LANDSCAPE
                return issueInfoView.getLeft();
            }
        }
    }
}
