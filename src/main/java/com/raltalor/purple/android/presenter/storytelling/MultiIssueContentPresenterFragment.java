/*
 * Pages through a list of channel items in a ViewPager, building each page with the injected
 * StorytellingFragmentFactory; showIssues, from IssueListView, fills the pager. Dependencies
 * arrive in onAttachContext through a newly built component and are read from onCreate on. Overlay
 * fragments go into a child container and back stack, and every back-stack change updates the app
 * menu and hides the current page from the user and the options menu while an overlay is stacked.
 * In KIOSK mode it watches KioskSettings between onStart and onStop and finishes the activity when
 * a shown issue becomes unavailable.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.ItemSelector;
import com.raltalor.purple.android.app.store.LibraryItem;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.AppType;
import com.google.common.base.Preconditions;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.android.presenter.PresenterActivity;
import com.raltalor.purple.android.presenter.storytelling.model.PageIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiIssueContentPresenterFragment extends PresenterFragment implements
        FragmentManager.OnBackStackChangedListener,
        ViewPager.OnPageChangeListener,
        ItemSelector,
        IssueStateListener,
        IssueListView {

    private static final Logger logger = LoggerFactory.getLogger(MultiIssueContentPresenterFragment.class);

    /**
     * Read on every getIssuePresenter call, which also serves getHolder; whether the same
     * presenter comes back depends on how the provider is bound.
     */
    Provider<IssueListPresenter> presenterProvider;

    StorytellingFragmentFactory pageFactory;

    AppMenuManager menuNavigator;

    PresenterMode mode;

    /**
     * Used only by selectIndex to post PageIndex events.
     */
    de.psdev.asyncotto.EventBus eventBus;

    KioskSettings kioskStore;

    /**
     * Built in onAttachContext; stays null when the activity's presenter is not a
     * StorytellingComponentProvider.
     */
    public MultiIssueContentPresenterComponent component;

    private ViewPager pager;
    private ProgressBar progressBar;
    /**
     * Created once in onCreate and kept when the view is cleared, so the issue list outlives
     * clearViews while pager and progressBar do not.
     */
    private IssuePagerAdapter pagerAdapter;

    @Override
    public Presenter getHolder() {
        return getIssuePresenter();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Any other context type throws IllegalStateException; a PresenterActivity whose presenter
        // is not a StorytellingComponentProvider is accepted but leaves every injected field null.
        if (context instanceof PresenterActivity) {
            PresenterActivity presenterActivity = (PresenterActivity) context;
            com.raltalor.purple.android.presenter.Presenter presenter = presenterActivity.getComponent().getPresenterFactory();
            if (presenter instanceof StorytellingComponentProvider) {
                StorytellingComponentProvider componentProvider = (StorytellingComponentProvider) presenter;
                // Combines the component exposed by the activity's presenter with a new module
                // wrapping the same activity, so each call builds its own component.
                component = componentProvider.getComponent().activityComponentBuilder()
                        .bindActivity(getActivity())
                        .multiIssueContentPresenterModule(new MultiIssueContentPresenterModule(presenterActivity))
                        .build();
                component.inject(this);
            }
        } else {
            throw new IllegalStateException("context is not PresenterActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter works on the child fragment manager, so page fragments are nested in this
        // fragment; pageFactory must already be injected at this point.
        pagerAdapter = new IssuePagerAdapter(getChildFragmentManager(), pageFactory);
        // Paired with the removal in onDestroy.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_multi_issue_presenter, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        pager = (ViewPager) ViewUtils.findView(view, AppResources.id.pager_issues);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        progressBar = (ProgressBar) ViewUtils.findView(view, AppResources.id.progress_issue_loading);
        // Modes other than KIOSK and CHANNEL keep the layout's own background; mode must be
        // injected by now, since switching on a null enum throws NullPointerException.
        switch (mode) {
            case KIOSK:
                view.setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.presenter_background_color));
                break;
            case CHANNEL:
                view.setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.kiosk_channel_article_pager_background_color));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is removed in onStop, so changes made while stopped are caught by
        // rechecking every shown issue here; finishing on the first UNAVAILABLE one and returning
        // skips the rest.
        if (mode == PresenterMode.KIOSK) {
            kioskStore.addListener(this);
            for (ChannelItem issue : pagerAdapter.getIssues()) {
                IssueState issueState = kioskStore.getIssueState(issue);
                if (issueState == IssueState.UNAVAILABLE) {
                    logger.warn("Issue not available anymore - closing issue");
                    getActivity().finish();
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-marks this screen's menu entry each time the fragment resumes.
        updateMenu();
    }

    @Override
    public void onStop() {
        if (mode == PresenterMode.KIOSK) {
            // Uses the same mode check as onStart, so addListener and removeListener stay paired.
            kioskStore.removeListener(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    public IssueListPresenter getIssuePresenter() {
        return presenterProvider.get();
    }

    @Override
    protected void clearViews() {
        // Both views are dropped here while the adapter is kept; getDebugInfo and getLabel need a
        // view, since they read pager directly.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
            pager = null;
        }
        progressBar = null;
    }

    @Override
    public void attachFragment(Fragment fragment) {
        // Dialog fragments are shown with their simple class name as tag; any other fragment goes
        // into the overlay container under the name EXTERNAL_FRAGMENT, which presentCurrentIssue
        // pops by.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getChildFragmentManager(), fragment.getClass().getSimpleName());
        } else {
            DialogFragmentUtils.replaceFragment(getChildFragmentManager(), fragment, AppResources.id.container_overlay_fragment, true,
                    "EXTERNAL_FRAGMENT");
        }
    }

    @Override
    public Map<String, String> getDebugInfo() {
        Map<String, String> result = new HashMap<>();
        // Needs a view and a non-empty issue list, because the current pager index selects the
        // issue and get throws if the list is empty.
        int currentItem = pager.getCurrentItem();
        ChannelItem issue = pagerAdapter.getIssues().get(currentItem);
        // Only Issue and PreviewIssue add a publication name, a PreviewIssue taking it from its
        // wrapped issue; other item types add no entry.
        if (issue instanceof Issue) {
            result.put("PUBLICATION_NAME", ((Issue) issue).getPublication().getName());
        } else if (issue instanceof PreviewIssue) {
            result.put("PUBLICATION_NAME", ((PreviewIssue) issue).getIssue().getPublication().getName());
        }
        // When the current page is a BaseStorytellingFragment, whatever map its getActionHandler
        // returns is merged into the result.
        Fragment primaryFragment = pagerAdapter.getPrimaryFragment();
        if (primaryFragment instanceof BaseStorytellingFragment) {
            result.putAll(((BaseStorytellingFragment) primaryFragment).getActionHandler());
        }
        return result;
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        // While an overlay sits on the child back stack, no toolbar state is returned. Otherwise
        // the state depends on mode, and the KIOSK variant ties two flags to the
        // app_overlay_actionbar resource, one of them as its inverse.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            return null;
        }
        if (mode == PresenterMode.KIOSK) {
            boolean isOverlayActionBar = getResources().getBoolean(AppResources.bool.app_overlay_actionbar);
            return new BackStackListener.ToolbarState(true, isOverlayActionBar, false, null, false, false, !isOverlayActionBar, false);
        } else if (mode == PresenterMode.CHANNEL) {
            return new BackStackListener.ToolbarState(true, false, false, null, true, false, true, false);
        }
        // Modes other than KIOSK and CHANNEL also yield null.
        return null;
    }

    @Override
    public void showIssues(List<ChannelItem> items) {
        // The adapter copies the list, so later changes to items do not reach the pager.
        pagerAdapter.setIssues(items);
    }

    @Override
    public void showProgress() {
        // progressBar is null before onViewReady and after clearViews, and then the call does
        // nothing; hideProgress follows the same rule.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void presentCurrentIssue() {
        // Popping inclusively by name removes the EXTERNAL_FRAGMENT entry and everything stacked
        // above it, bringing the current page back to the front.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStackImmediate throws IllegalStateException once the fragment manager has
            // saved its state; the overlay then stays and the call does nothing.
            try {
                getChildFragmentManager().popBackStackImmediate("EXTERNAL_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                // fragments already saved
            }
        }
    }

    @Override
    public void showEmptyState() {
        logger.error("No issue found to display, exiting presenter");
        final FragmentActivity activity = getActivity();
        // getActivity returns null when the fragment is detached, and then the finish is skipped.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onBackStackChanged() {
        updateMenu();

        int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();
        // Null until the pager has made a page primary; only the menu is updated in that case.
        Fragment primary = pagerAdapter.getPrimaryFragment();
        if (primary != null) {
            // the current page is only visible while no overlay fragment is on the back stack
            boolean isVisible = backStackEntryCount == 0;
            // Example: pushing one overlay gives a count of 1, so the page is hidden from the user
            // and its menu items are removed; popping it back to 0 restores both.
            primary.setUserVisibleHint(isVisible);
            primary.setMenuVisibility(isVisible);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Invalidating makes the options menu rebuild with the page's new menu visibility.
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void handleBookmarkIntent(Intent intent) {
        // Intents without EXTRA_BOOKMARK are ignored.
        if (intent.hasExtra("EXTRA_BOOKMARK")) {
            LibraryItem bookmark = intent.getParcelableExtra("EXTRA_BOOKMARK");
            // The bookmark's content id is the issue id and its content name the article id.
            String currentIssueId = bookmark.getContentId();
            String currentArticleId = bookmark.getContentName();
            // Both checks throw NullPointerException before any navigation: the bookmark needs a
            // content id, and the activity's own intent must carry EXTRA_CONTENT_ID.
            Preconditions.checkNotNull(currentIssueId);
            Preconditions.checkNotNull(getActivity().getIntent().getStringExtra("EXTRA_CONTENT_ID"));
            getPresenterComponent().navigate(currentIssueId, -1, currentArticleId, bookmark.getPresenter(), bookmark);
        }
    }

    @Override
    protected void saveState(Bundle outState) {
        // nothing to store
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Rebuilds the options menu for the newly selected page.
        ActivityUtils.getAppCompatActivity(this).supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onIssueStateChanged(String contentId, IssueState newState) {
        logger.debug("onIssueStateChanged[contentId={}, newState={}]", contentId, newState);
        // Other states are only logged. Any shown item whose id equals contentId makes the
        // activity finish; this listener is registered only in KIOSK mode, between onStart and
        // onStop.
        if (newState == IssueState.UNAVAILABLE) {
            // close the presenter if any of the shown issues became unavailable
            for (ChannelItem issue : pagerAdapter.getIssues()) {
                if (issue.getId().equals(contentId)) {
                    logger.warn("Issue {} has become unavailable, closing presenter", issue.getName());
                    getActivity().finish();
                }
            }
        }
    }

    private void updateMenu() {
        // Copied into a local so the null check and the calls below use one reference.
        final AppMenuManager menuNavigator = this.menuNavigator;

        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentById(AppResources.id.container_overlay_fragment);
        // Runs when either no fragment is in the overlay container or the back stack is empty; a
        // null menuNavigator skips everything.
        if (menuNavigator != null && (fragment == null || manager.getBackStackEntryCount() == 0)) {
            switch (mode) {
                case KIOSK:
                    // The app_type string resource decides the case: a single-issue app shows and
                    // activates the current-issue group, and any other type marks the kiosk entry
                    // active.
                    boolean singleIssue = AppType.fromString(getResources().getString(AppResources.string.app_type)) == AppType.SINGLE_ISSUE;
                    if (singleIssue) {
                        menuNavigator.setCurrentIssueGroupVisible(true);
                        menuNavigator.setCurrentIssueItemActive();
                    } else {
                        menuNavigator.setActiveMenuEntry("purple://kiosk/open");
                    }
                    break;
                case CHANNEL:
                    menuNavigator.setActiveMenuEntry("purple://kiosk/feed/open");
                    break;
            }
        }
    }

    @Override
    public void selectIndex(int index) {
        // Posts a PageIndex on the event bus, then clears the child back stack so any overlay
        // closes and onBackStackChanged makes the page visible again.
        eventBus.post(new PageIndex(index));
        DialogFragmentUtils.clearBackStack(getChildFragmentManager());
    }

    @Override
    public String getLabel() {
        // Needs a view and a non-empty list, for the same reason as getDebugInfo.
        return pagerAdapter.getIssues().get(pager.getCurrentItem()).getDisplayName();
    }

    /**
     * Keeps its own copy of the issues and remembers the fragment the pager last made primary,
     * which the outer fragment reads for visibility, debug info and back-stack handling.
     */
    private static class IssuePagerAdapter extends FragmentStatePagerAdapter {

        private final StorytellingFragmentFactory pageFactory;
        private Fragment primaryFragment;
        private final List<ChannelItem> issues;

        IssuePagerAdapter(FragmentManager fm, StorytellingFragmentFactory pageFactory) {
            super(fm);
            this.pageFactory = pageFactory;
            this.issues = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            ChannelItem item = issues.get(position);
            // Called whenever the pager needs a page fragment it does not currently hold; each
            // call builds a new fragment from the item at that position.
            return pageFactory.createPresenter(item);
        }

        @Override
        public int getCount() {
            return issues.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Anything that is not a Fragment resets the primary page to null.
            if (object instanceof Fragment) {
                primaryFragment = (Fragment) object;
            } else {
                primaryFragment = null;
            }
        }

        /**
         * Fills the existing list in place, so views handed out earlier by getIssues keep pointing
         * at the current contents.
         */
        public void setIssues(List<ChannelItem> issues) {
            this.issues.clear();
            this.issues.addAll(issues);
            notifyDataSetChanged();
        }

        public List<ChannelItem> getIssues() {
            // Read-only view over the live list: callers cannot change it, but they see later
            // setIssues updates.
            return Collections.unmodifiableList(this.issues);
        }

        public Fragment getPrimaryFragment() {
            return primaryFragment;
        }

    }
}
