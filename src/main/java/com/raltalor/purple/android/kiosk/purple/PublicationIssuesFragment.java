/*
 * Shows a grid of issues for the selection made in a toolbar spinner, with a promo header that
 * slides with scrolling and pull-to-refresh. A KioskFragmentViewModel, keyed per instance,
 * supplies publications, issues, the loading flag and promo data. Observers set up in
 * onViewCreated push these into PublicationAdapter, IssuesAdapter, the spinner and the refresh
 * indicator. Selections come from the spinner, matching action URLs and the publication-id
 * argument, and all go back to the view model. Listeners are paired across lifecycle calls:
 * purchase and connectivity in onStart/onStop, action URLs in onResume/onPause. Activity results
 * wait in pendingResult until the next onResume.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlHandlers;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.BackStackListener.ToolbarState;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManagerListenerAdapter;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.actions.dispatch.open.OpenPublicationAction;
import com.raltalor.purple.android.kiosk.purple.actions.dispatch.show.ShowAllIssuesAction;
import com.raltalor.purple.android.kiosk.purple.actions.dispatch.show.ShowMyIssuesAction;
import com.raltalor.purple.android.kiosk.purple.actions.dispatch.show.ShowPublicationAction;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.action.IntentLauncher;
import com.raltalor.purple.android.kiosk.purple.navigation.NavigationAction;
import com.raltalor.purple.android.kiosk.purple.promo.PromoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublicationIssuesFragment extends PurpleKioskBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, ActionUrlHandler, ConnectivityListener, IntentLauncher, PromoFragment.PromoCallbacks {

    private static final String ARG_PUBLICATION_ID = "ARG_PUBLICATION_ID";

    private static final String ARG_NAVIGATION_ACTION = "ARG_NAVIGATION_ACTION";

    private static final String ARG_INSTANCE_ID = "ARG_INSTANCE_ID";

    static final Logger LOG = LoggerFactory.getLogger(PublicationIssuesFragment.class);

    private static final Pattern URL_PATTERN = Pattern.compile("purple://kiosk/publication/([^/]+)/open");

    private KioskIssuesRecyclerView issuesRecyclerView;

    private View promoContainer;

    private SwipeRefreshLayout refreshLayout;

    private Spinner publicationSpinner;

    private PublicationAdapter publicationAdapter;

    private IssuesAdapter issuesAdapter;

    /**
     * Creates the publication fragment opened after a purchase-screen result.
     */
    KioskFragmentFactory fragmentFactory;

    private IssuesScrollListener scrollListener;

    /**
     * Saved by onActivityResult and consumed, then cleared, by the next onResume.
     */
    private Intent pendingResult;

    /**
     * Moves promoContainer along translationY. setPromoTranslation replaces its start and end
     * values before each animated run.
     */
    private ObjectAnimator promoAnimator;

    AndroidStatusSource dataStore;

    /**
     * One listener for the fragment's lifetime, so onStop removes the same object that onStart
     * added.
     */
    private final BillingFailureListener billingListener = new BillingFailureListener(this);

    ActionUrlManager actionUrlManager;

    private View noIssuesContainer;

    private View noIssuesText;

    /**
     * Span count of the grid, worked out once in onCreate. The same value goes to IssuesAdapter.
     */
    private int columnCount;

    KioskListener actionDispatcher;

    private KioskFragmentViewModel viewModel;

    /**
     * Set from isMyIssuesTabEnabled, while hasCachedIssues comes from isPublicationTabsEnabled.
     * The spinner is hidden only when both are false.
     */
    private boolean hasCachedPublications;

    private boolean hasCachedIssues;

    /**
     * Last selection delivered with issue data. dispatchIssueAction reads it when issues arrive
     * and when the fragment becomes visible to the user.
     */
    private PublicationSelection selectedItem;

    private final CompositeDisposable disposables = new CompositeDisposable();

    ConnectivityService connectivityMonitor;

    KioskManagerImpl kioskStore;

    KioskSettings kioskSettings;

    KioskConfig kioskConfig;

    KioskContext navigator;

    KioskPurchasesManager listenerRegistry;

    /**
     * Shows the same toast for every failed purchase, whatever the product id or failure reason.
     */
    private static class BillingFailureListener extends KioskPurchasesManagerListenerAdapter {

        private final PublicationIssuesFragment fragment;

        BillingFailureListener(PublicationIssuesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason reason) {
            fragment.showPurchaseError();
        }
    }

    /**
     * Every scroll recomputes whether pull-to-refresh is allowed and moves the promo without
     * animation, so the promo follows the top of the grid.
     */
    private static class IssuesScrollListener extends RecyclerView.OnScrollListener {

        private final PublicationIssuesFragment fragment;

        public IssuesScrollListener(PublicationIssuesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            fragment.updateRefreshState(false);
        }
    }

    /**
     * A null action stores no navigation argument. Each call stores a new random instance id,
     * which onCreate uses as the view model key. Because the key lives in the arguments, a
     * recreated fragment looks up the model under the same key.
     */
    public static PublicationIssuesFragment newInstanceForNavigation(NavigationAction action) {
        Bundle arguments = new Bundle();
        if (action != null) {
            arguments.putParcelable(ARG_NAVIGATION_ACTION, action);
        }
        arguments.putString(ARG_INSTANCE_ID, UUID.randomUUID().toString());
        PublicationIssuesFragment fragment = new PublicationIssuesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static PublicationIssuesFragment newInstance() {
        return newInstanceForNavigation(null);
    }

    /**
     * The id is applied later by handlePendingArguments, which skips an empty id.
     */
    public static PublicationIssuesFragment newInstanceForPublication(String publicationId) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PUBLICATION_ID, publicationId);
        arguments.putString(ARG_INSTANCE_ID, UUID.randomUUID().toString());
        PublicationIssuesFragment fragment = new PublicationIssuesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by one of the newInstance methods, since the instance id is
        // read from them.
        Bundle arguments = getArguments();
        String instanceId = arguments.getString(ARG_INSTANCE_ID);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(instanceId, KioskFragmentViewModel.class);

        setHasOptionsMenu(true);
        // The field names do not match the flags they hold; onPrepareOptionsMenu uses both only to
        // decide whether to hide the spinner.
        hasCachedPublications = kioskConfig.isMyIssuesTabEnabled();
        hasCachedIssues = kioskConfig.isPublicationTabsEnabled();
        scrollListener = new IssuesScrollListener(this);

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Example: width 600dp at density 2, a 240px minimum item width (120dp) and 16px side
        // padding on each side (2*16/2 = 16dp). That gives floor(584 / 120) = 4 columns. Screens
        // narrower than one item plus padding compute 0, which is raised to 1.
        float screenWidthDp = config.screenWidthDp;
        float density = dm.density;
        float minColumnWidthPx = resources.getDimension(R.dimen.list_item_kiosk_min_width);
        float minColumnWidthDp = minColumnWidthPx / density;
        float sidePaddingPx = resources.getDimension(R.dimen.list_item_kiosk_side_padding);
        float sidePaddingDp = sidePaddingPx * 2 / density;

        // as many columns of the minimum item width as fit next to the side paddings, at least one
        columnCount = (int) Math.max(1, Math.floor((int) (screenWidthDp - sidePaddingDp) / minColumnWidthDp));

        publicationAdapter = new PublicationAdapter(getContext());
        // The adapter's span lookup is installed on the grid in onViewCreated, so the adapter must
        // exist before the view is built.
        issuesAdapter = new IssuesAdapter(this, columnCount, kioskConfig.isTopTeaserEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because it is not part of the fragment layout.
        // onCreateOptionsMenu installs it as a menu item's action view, and onViewCreated gives it
        // its adapter.
        publicationSpinner = (Spinner) inflater.inflate(R.layout.spinner_publications, null);
        return inflater.inflate(R.layout.fragment_kiosk_publication_issues, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        publicationSpinner.setAdapter(publicationAdapter);
        publicationSpinner.setOnItemSelectedListener(this);

        noIssuesContainer = ViewUtils.findView(view, R.id.container_no_issues);

        issuesRecyclerView = (KioskIssuesRecyclerView) ViewUtils.findView(view, R.id.grid_issues);
        issuesRecyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
        gridLayoutManager.setSpanSizeLookup(issuesAdapter.getSpanSizeLookup());
        issuesRecyclerView.setLayoutManager(gridLayoutManager);
        issuesRecyclerView.setAdapter(issuesAdapter);
        issuesRecyclerView.addOnScrollListener(scrollListener);
        issuesRecyclerView.requestLayout();

        noIssuesText = ViewUtils.findView(view, R.id.txt_no_issues);

        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView(view, R.id.swipeRefreshLayout);
        // 200dp pull distance converted to pixels, for example 400px at density 2.
        refreshLayout.setDistanceToTriggerSync((int) (200 * getResources().getDisplayMetrics().density));
        refreshLayout.setColorSchemeResources(R.color.kiosk_progress_color);
        refreshLayout.setOnRefreshListener(this);

        promoContainer = ViewUtils.findView(view, R.id.container_promo);
        issuesAdapter.setPromoView(promoContainer);

        // The end value 0 is only a placeholder that setPromoTranslation replaces. A null
        // interpolator makes the animator run linearly.
        promoAnimator = ObjectAnimator.ofFloat(promoContainer, View.TRANSLATION_Y, 0);
        promoAnimator.setInterpolator(null);

        // Each observer below ignores null data, except the promo observer, which treats null as
        // removing the promo.
        viewModel.getPublications().observe(this, publicationData -> {
            if (publicationData != null) {
                List<PublicationSelection> selections = publicationData.getSelections();
                PublicationSelection selected = publicationData.getSelected();
                publicationAdapter.setSelections(selections);
                int selectedIndex = selections.indexOf(selected);
                publicationSpinner.setSelection(selectedIndex);
                publicationAdapter.setSelected(selected);
            }
        });
        viewModel.getIssues().observe(this, issueData -> {
            if (issueData != null) {
                List<Issue> issues = issueData.getIssues();
                final PublicationSelection selection = issueData.getSelection();
                // Tells the adapter whether to show the issues in my-issues mode.
                final boolean myIssues = selection instanceof PublicationSelection.MyIssuesSelection;
                showIssues(issues, myIssues);
                // Stored before dispatchIssueAction because that method reads the field.
                selectedItem = selection;
                dispatchIssueAction();
            }
        });
        viewModel.isLoading().observe(this, loading -> {
            // A null loading value counts as not loading.
            if (Boolean.TRUE.equals(loading)) {
                startRefreshing();
            } else {
                stopRefreshing();
            }
        });
        viewModel.getPromo().observe(this, promoData -> {
            if (promoData != null) {
                PromoContent promo = promoData.getPromo();
                // Missing or hidden promo hides the container and removes the child fragment. Null
                // promo data only removes the fragment and leaves visibility as it was.
                if (promo == null || !promoData.isVisible()) {
                    setPromoVisible(false);
                    removePromo();
                } else {
                    // Visibility is not set here. PromoFragment later calls onPromoReady or
                    // onPromoFailed, which decide it.
                    showPromoFragment(promo);
                }
            } else {
                removePromo();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.kiosk_publications_menu, menu);
        MenuItem spinnerMenuItem = menu.findItem(R.id.action_spinner_publications);
        spinnerMenuItem.setActionView(publicationSpinner);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hidden only when both tab flags are false and the spinner has at least one entry.
        if (!hasCachedPublications && !hasCachedIssues && publicationAdapter.getCount() > 0) {
            publicationSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both registrations are undone in onStop.
        listenerRegistry.addPurchaseListener(billingListener);
        connectivityMonitor.addListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the result intent is handled in onResume
        if (requestCode == 10) {
            // Only result codes 11 and 12 of request 10 are kept. Any other result leaves
            // pendingResult unchanged.
            if (resultCode == 11 || resultCode == 12) {
                pendingResult = data;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. onPause removes it before the fragment pauses.
        actionUrlManager.addActionUrlHandler(this);
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
            toolbarActivity.getToolbar().setVisibility(View.VISIBLE);
        }
        if (pendingResult != null) {
            String action = pendingResult.getAction();
            // Opens the publication for EXTRA_ISSUE_CONTENT_ID. The issue thumbnail is used as a
            // shared element when one can be found.
            if ("SHOW_PURCHASE_SCREEN".equals(action)) {
                String issueContentId = pendingResult.getStringExtra("EXTRA_ISSUE_CONTENT_ID");
                String issueId = pendingResult.getStringExtra("EXTRA_ISSUE_ID");
                List<View> views = new ArrayList<>();
                View view = getView();
                if (view != null) {
                    // The tag is built from the issue id. If no view carries it, the transition
                    // runs with no shared element.
                    String transitionTagString = getString(R.string.transition_name_issue_thumb_with_id, issueId);
                    View transitionIssueThumb = view.findViewWithTag(transitionTagString);
                    if (transitionIssueThumb != null) {
                        views.add(transitionIssueThumb);
                    }
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = fragmentFactory.createPublicationFragment(issueContentId, false);
                // Transitions are set only on API 21 and later. Older devices get a plain replace.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    TransitionSet transitionSet = new TransitionSet();
                    transitionSet.addTransition(new ChangeBounds());
                    transitionSet.addTransition(new ChangeTransform());
                    transitionSet.addTransition(new ChangeImageTransform());
                    fragment.setSharedElementEnterTransition(transitionSet);
                    fragment.setEnterTransition(new Fade());
                    fragment.setAllowEnterTransitionOverlap(false);
                    fragment.setAllowReturnTransitionOverlap(false);
                    for (View view1 : views) {
                        transaction.addSharedElement(view1, ViewCompat.getTransitionName(view1));
                    }
                    setExitTransition(new Fade());
                    setAllowEnterTransitionOverlap(false);
                    setAllowReturnTransitionOverlap(false);
                }
                // Pushed on the back stack so back returns to this grid.
                transaction.addToBackStack(null);
                transaction.replace(R.id.container_fragment, fragment);
                transaction.commit();
            } else if ("OPEN_FRAGMENT".equals(action)) {
                Intent pendingIntent = pendingResult;
                String targetFragmentClassName = pendingIntent.getStringExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME");
                Bundle targetFragmentArgs = pendingIntent.getBundleExtra("EXTRA_TARGET_FRAGMENT_ARGS");
                FragmentActivity currentActivity = getActivity();
                // The class name and arguments come from the result intent. A name that is not an
                // instantiable Fragment makes instantiate throw.
                Fragment targetFragment = Fragment.instantiate(currentActivity, targetFragmentClassName, targetFragmentArgs);
                navigator.showFragment(targetFragment);
            }
            // Cleared after either branch, so a result acts once. An action that matches neither
            // branch is dropped.
            pendingResult = null;
        }
        AppMenuManager menuManager = navigator.getMenuManager();
        if (menuManager != null) {
            menuManager.setActiveMenuEntry("purple://kiosk/open");
        }
        // Also called from onArgumentsChanged. Both paths remove the arguments they use, so each
        // argument takes effect only once, whichever call comes first.
        handlePendingArguments();
    }

    @Override
    public void onPause() {
        actionUrlManager.removeActionUrlHandler(this);
        super.onPause();
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    public void onStop() {
        listenerRegistry.removePurchaseListener(billingListener);
        connectivityMonitor.removeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaches the promo view from the adapter so the adapter stops holding the destroyed
        // view. Subscriptions in disposables are dropped with the view.
        issuesAdapter.setPromoView(null);
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    protected void clearViews() {
        // Each view is detached from its adapter or listener and then nulled. stopRefreshing,
        // startRefreshing and setPromoVisible check these fields for null afterwards.
        if (issuesRecyclerView != null) {
            issuesRecyclerView.setAdapter(null);
            issuesRecyclerView = null;
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
        if (publicationSpinner != null) {
            publicationSpinner.setOnItemSelectedListener(null);
            publicationSpinner = null;
        }
        promoContainer = null;
        promoAnimator = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super updates it, so onUserVisibilityChanged fires only on a real change.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (wasVisible != isVisibleToUser) {
            onUserVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public ToolbarState getToolbarState() {
        return new ToolbarState(true, false, false, null, true, true, true, true);
    }

    @Override
    public void onRefresh() {
        // A pull while offline starts no kiosk update.
        if (connectivityMonitor.isConnected()) {
            kioskStore.updateKiosk();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the spinner position to a selection. The view model loads it, and the result
        // arrives through the getIssues observer.
        PublicationSelection selected = publicationAdapter.getSelectionAt(position);
        viewModel.selectPublication(selected);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onPromoReady() {
        setPromoVisible(true);
    }

    @Override
    public void onPromoFailed() {
        setPromoVisible(false);
    }

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
        // Uses only the list's state, not connectivity. onDisconnected disables refresh separately.
        refreshLayout.setEnabled(issuesRecyclerView.isRefreshEnabled());
    }

    @Override
    public void onDisconnected() {
        // Stops any running indicator, then blocks new pulls until onConnectivityChanged enables them
        // again.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    @Override
    public void startActivity2(Intent intent) {
        startActivity(intent);
    }

    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        // Any URI matching URL_PATTERN selects that publication id. The method returns false
        // whether or not it matched.
        Uri uri = actionUrl.getUri();
        Matcher matcher = URL_PATTERN.matcher(uri.toString());
        if (matcher.matches()) {
            String publicationUUID = matcher.group(1);
            viewModel.selectPublicationById(publicationUUID);
        }
        return false;
    }

    @Override
    public boolean handleActionUrl(Uri uri) {
        // Routes a raw URI through ActionUrlHandlers with this fragment as the handler.
        return ActionUrlHandlers.handleUri(this, uri);
    }

    @Override
    public void onArgumentsChanged() {
        handlePendingArguments();
    }

    protected void showIssues(List<Issue> issues, boolean isMyIssues) {
        issuesAdapter.setIssues(issues, isMyIssues);
        // The empty-state views show only when the adapter reports no items. stopRefreshing then
        // ends the indicator and re-enables the spinner.
        int visible = issuesAdapter.isEmpty() ? View.VISIBLE : View.GONE;
        noIssuesContainer.setVisibility(visible);
        noIssuesText.setVisibility(visible);
        stopRefreshing();
    }

    protected void showPurchaseError() {
        Toast.makeText(getActivity(), R.string.purchase_issue_error_message_android, Toast.LENGTH_LONG).show();
    }

    private void removePromo() {
        // Looks in the child fragment manager, so only the promo hosted inside this fragment is
        // affected. It does nothing when no promo fragment is present.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment promoFragment = fragmentManager.findFragmentById(R.id.container_promo);
        if (promoFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(promoFragment);
            transaction.commit();
        }
    }

    private void showPromoFragment(PromoContent promo) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Not added to the back stack, so back does not bring back an earlier promo.
        DialogFragmentUtils.replaceFragment(fragmentManager, PromoFragment.newInstance(promo), R.id.container_promo, false);
    }

    protected void updateRefreshState(boolean isPromoAnimation) {
        if (!isPromoAnimation) {
            // Pull is allowed if a refresh is already running, or if the list allows it and the
            // device is connected. Promo animations skip this check.
            boolean isNetworkAvailable = issuesRecyclerView.isRefreshEnabled() && connectivityMonitor.isConnected();
            refreshLayout.setEnabled(refreshLayout.isRefreshing() || isNetworkAvailable);
        }
        // By default the promo is pushed fully above the top. If the first grid child is visible
        // and as tall as the promo, the promo follows that child's top. Example: promo 300px tall,
        // child top -120 gives -120. Scrolled further gives -300. A positive top such as 20 is
        // clamped to 0, so the promo never drops below its resting place.
        int difference = -promoContainer.getHeight();
        if (issuesRecyclerView.getFirstVisiblePosition() == 0) {
            View child = issuesRecyclerView.getChildAt(0);
            if (child != null && child.getHeight() == promoContainer.getHeight()) {
                difference = child.getTop();
            }
        }
        setPromoTranslation(Math.min(0, difference), isPromoAnimation);
    }

    private void setPromoTranslation(float target, boolean animate) {
        if (animate) {
            // Restarts from the current position toward the new target. If the animator is already
            // running, it picks up the new values without a restart.
            promoAnimator.setFloatValues(promoContainer.getTranslationY(), target);
            if (!promoAnimator.isRunning()) {
                promoAnimator.start();
            }
        } else {
            // Cancels a running animation so it cannot overwrite the position set directly below.
            if (promoAnimator.isRunning()) {
                promoAnimator.cancel();
            }
            promoContainer.setTranslationY(target);
        }
    }

    private void handlePendingArguments() {
        Bundle arguments = getArguments();
        // The navigation action is removed before perform, so a call re-entering this method does
        // not run it again. A null parcelable leaves the key in place.
        if (arguments != null && arguments.containsKey(ARG_NAVIGATION_ACTION)) {
            NavigationAction navigationAction = arguments.getParcelable(ARG_NAVIGATION_ACTION);
            if (navigationAction != null) {
                arguments.remove(ARG_NAVIGATION_ACTION);
                navigationAction.perform(this);
            }
        }
        if (arguments != null && arguments.containsKey(ARG_PUBLICATION_ID)) {
            String publicationIdArg = arguments.getString(ARG_PUBLICATION_ID);
            if (!TextUtils.isEmpty(publicationIdArg)) {
                viewModel.selectPublicationById(publicationIdArg);
            }
            // Removed even when the id is empty, so it is never looked at again.
            arguments.remove(ARG_PUBLICATION_ID);
        }
    }

    private void setPromoVisible(boolean visible) {
        KioskIssuesRecyclerView issuesRecyclerView = PublicationIssuesFragment.this.issuesRecyclerView;
        // Does nothing once clearViews has nulled the views.
        if (promoContainer == null || issuesRecyclerView == null) {
            return;
        }
        // The adapter reserves the promo's height, or 0 when hidden. INVISIBLE rather than GONE
        // keeps the container laid out, so getHeight still returns the measured height next time.
        int promoHeight = visible ? promoContainer.getHeight() : 0;
        issuesAdapter.setPromoHeight(promoHeight);
        promoContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        updateRefreshState(true);
        // When the grid is at or near the top, it scrolls back after 250ms by the promo height,
        // for example 300px, so the newly shown promo is fully in view.
        if (visible && issuesRecyclerView.getFirstVisiblePosition() <= 1) {
            final int offset = promoHeight;
            issuesRecyclerView.postDelayed(() -> issuesRecyclerView.smoothScrollBy(0, -offset), 250);
        }
    }

    private void stopRefreshing() {
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (issuesRecyclerView != null) {
                // Pull is re-enabled only if the list allows it and the device is connected.
                refreshLayout.setEnabled(issuesRecyclerView.isRefreshEnabled() && connectivityMonitor.isConnected());
            }
        }
        if (publicationSpinner != null) {
            publicationSpinner.setEnabled(true);
        }
    }

    private void startRefreshing() {
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            // Enabling the layout lets the indicator show even when pull was disabled. The spinner
            // is locked so the selection cannot change during a load.
            refreshLayout.setRefreshing(true);
            refreshLayout.setEnabled(true);
        }
        if (publicationSpinner != null) {
            publicationSpinner.setEnabled(false);
        }
    }

    private void onUserVisibilityChanged(boolean isVisible) {
        // Becoming visible repeats the action for the current selection. Becoming hidden does
        // nothing.
        if (isVisible) {
            dispatchIssueAction();
        }
    }

    private void dispatchIssueAction() {
        // A single-publication selection sends two events, the show action before the open action.
        // A null or other selection sends nothing.
        if (selectedItem instanceof PublicationSelection.AllIssuesSelection) {
            actionDispatcher.onFirstEvent(new ShowAllIssuesAction());
        } else if (selectedItem instanceof PublicationSelection.MyIssuesSelection) {
            actionDispatcher.onFirstEvent(new ShowMyIssuesAction());
        } else if (selectedItem instanceof PublicationSelection.SinglePublicationSelection) {
            PublicationSelection.SinglePublicationSelection publicationSelection = (PublicationSelection.SinglePublicationSelection) selectedItem;
            Publication activePublication = publicationSelection.getPublication();
            actionDispatcher.onFirstEvent(new ShowPublicationAction(activePublication));
            actionDispatcher.onFirstEvent(new OpenPublicationAction(activePublication));
        }
    }
}
