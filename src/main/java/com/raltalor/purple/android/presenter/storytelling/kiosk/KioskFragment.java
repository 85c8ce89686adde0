/*
 * Shows one channel item's storytelling content inside a child container. newInstance packs the
 * item's id, name, version, alias (only for an Issue, otherwise null) and TOC settings into the
 * arguments. After injection in attachContext, the presenter from the provider loads the bundle
 * and calls onContentLoaded, which adds the content fragment once, tracks a view event and hides
 * the progress bar. Load errors show an indefinite snackbar whose OK finishes the activity. onStop
 * hands the child's page state to the presenter unless the activity is showing preview content.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.TocSettings;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.storytelling.BaseStorytellingFragment;
import com.raltalor.purple.android.presenter.storytelling.MagazinePresenterFragment;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.android.presenter.storytelling.StorytellingView2;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.content.ContentViewEvent;
import com.raltalor.purple.storytellingengine.android.PageState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskFragment extends BaseStorytellingFragment implements KioskView {

    private static final Logger logger = LoggerFactory.getLogger(KioskFragment.class);

    /**
     * Assigned by KioskFragmentInjector during component.inject in attachContext.
     */
    AnalyticsTracker analyticsTracker;

    Provider<KioskStatePresenter> presenterProvider;

    StorytellingFragmentFactory fragmentFactory;

    protected ProgressBar progressBar;

    public static KioskFragment newInstance(
        ChannelItem channelItem,
        TocSettings tocSettings
    ) {
        KioskFragment kioskFragment = new KioskFragment();
        Bundle args = new Bundle();
        args.putString("ARG_CONTENT_ID", channelItem.getId());
        args.putString("ARG_CONTENT_NAME", channelItem.getName());
        args.putInt("ARG_CONTENT_VERSION", channelItem.getVersion());
        args.putString("ARG_CONTENT_ALIAS", channelItem instanceof Issue ? ((Issue) channelItem).getAlias() : null);
        // The TOC style is stored as its enum ordinal, so reading it back depends on the enum's
        // declaration order.
        args.putInt("ARG_TOC_STYLE", tocSettings.getStyle().ordinal());
        args.putBoolean("ARG_TOC_PAGE_LABELS_ENABLED", tocSettings.isPageLabelsEnabled());
        kioskFragment.setArguments(args);
        return kioskFragment;
    }

    @Override
    protected void attachContext(final Context context) {
        super.attachContext(context);
        // Injection runs after super.attachContext. analyticsTracker, presenterProvider and
        // fragmentFactory are null before this line.
        component.inject(this);
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // progressBar is only assigned in onViewReady; while it is still null this call does
        // nothing.
        showProgress();
    }

    public KioskStatePresenter getStatePresenter() {
        // Each call asks the injected provider; getHolder delegates here.
        return presenterProvider.get();
    }

    @Override
    public Presenter getHolder() {
        return getStatePresenter();
    }

    @Override
    protected void onViewReady(final View root, final Bundle savedInstanceState) {
        super.onViewReady(root, savedInstanceState);
        // clearViews nulls this again, and showProgress and hideProgress do nothing while it is
        // null.
        progressBar = (ProgressBar) ViewUtils.findView(root, R.id.progress_loading);
        ViewUtils.setProgressColor(progressBar, R.color.presenter_progress_color);
    }

    @Override
    public void onStop() {
        // State is saved only when the intent does not carry EXTRA_PREVIEW_CONTENT as true and the
        // container holds a StorytellingView2. getPresenter() must then be a KioskStatePresenter,
        // or the cast throws.
        boolean shouldSaveState = !getActivity().getIntent().getBooleanExtra("EXTRA_PREVIEW_CONTENT", false);
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container_fragment);
        if (fragment instanceof StorytellingView2 && shouldSaveState) {
            PageState storytellingState = ((StorytellingView2) fragment).getPageState();
            ((KioskStatePresenter) getPresenter()).saveState(storytellingState);
        }
        super.onStop();
    }


    @Override
    protected void clearViews() {
        super.clearViews();
        progressBar = null;
    }

    @Override
    public Map<String, String> getActionHandler() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container_fragment);
        Map<String, String> shareParams;
        if (fragment instanceof MagazinePresenterFragment) {
            MagazinePresenterFragment storytellingFragment = (MagazinePresenterFragment) fragment;
            shareParams = storytellingFragment.getTrackingParams();
        } else {
            shareParams = Collections.emptyMap();
        }
        // Sized for the tracking parameters plus the share name. SHARE_NAME is put last, so it
        // replaces a tracking parameter with the same key; its placeholders are returned unfilled.
        Map<String, String> params = new HashMap<>(shareParams.size() + 1);
        params.putAll(shareParams);
        params.put("SHARE_NAME", "{{PUBLICATION_NAME}} - {{CONTENT_NAME}}");
        return params;
    }

    @Override
    public void onContentLoaded(final ContentBundle storybook) {
        FragmentManager fm = getChildFragmentManager();
        Fragment storytellingFragment = fm.findFragmentById(R.id.container_fragment);
        // The content fragment is created only when the container is empty. A repeated delivery,
        // as when the presenter reloads on reattach, therefore neither adds a second fragment nor
        // tracks a second view event. Progress is hidden either way.
        if (storytellingFragment == null) {
            storytellingFragment = fragmentFactory.createContentFragment(
                contentId,
                contentVersion,
                contentAlias,
                contentName,
                storybook,
                false,
                tocStyle,
                tocPageLabelsEnabled
            );
            fm.beginTransaction()
                .add(R.id.container_fragment, storytellingFragment)
                .commit();

            // fire event for content page tracking
            analyticsTracker.track(new ContentViewEvent(contentId, contentName));
        }

        hideProgress();
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        // No snackbar without a root view. The snackbar stays until OK is tapped, which finishes
        // the whole activity.
        View contentView = getView();
        if (contentView != null) {
            Snackbar.make(contentView, R.string.storytelling_error_message, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.WHITE)
                .setAction(android.R.string.ok, view -> getActivity().finish())
                .show();
        }
    }
}
