/*
 * Fragment that hosts storytelling content inside a MultiIssueContentPresenterFragment. While
 * attaching, it reads the content identity and table-of-contents settings from its arguments and
 * reconciles the version with the activity intent. It then builds its own ContentLoaderComponent
 * from the parent fragment's component. It passes changes in user visibility down to the child
 * fragments it hosts.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import java.util.List;
import java.util.Map;

/**
 * Base fragment for Storytelling content
 *
 * @param <V> type of {@link ContentLoaderCallback}
 * @param <T> type of {@link BaseContentPresenter}
 */
public abstract class BaseStorytellingFragment<V extends ContentLoaderCallback, T extends BaseContentPresenter<V>> extends PresenterFragment2<V, T> implements ContentLoaderCallback {

    protected String contentId;

    protected String contentName;

    protected String contentAlias;

    protected int contentVersion;

    protected TocStyle tocStyle;

    protected boolean tocPageLabelsEnabled;

    /**
     * Component for the hosted content, built from the parent fragment's component.
     */
    public ContentLoaderComponent component;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_loading_fragment_host, container, false);
    }

    /**
     * contentVersion has to be resolved before the component is built, because ContentLoaderModule
     * receives it.
     */
    @Override
    protected void attachContext(Context context) {
        Bundle args = getArguments();
        contentName = args.getString("ARG_CONTENT_NAME", "");
        contentAlias = args.getString("ARG_CONTENT_ALIAS", null);
        // The content id is required: checkNotNull throws a NullPointerException when the argument
        // is missing.
        contentId = com.google.common.base.Preconditions.checkNotNull(args.getString("ARG_CONTENT_ID"));
        int argsContentVersion = args.getInt("ARG_CONTENT_VERSION");
        Intent intent = getActivity().getIntent();
        String intentContentId = intent.getStringExtra("EXTRA_CONTENT_ID");
        // -1 marks an intent without a version. It only matters when the intent content id
        // matches.
        int intentContentVersion = intent.getIntExtra("EXTRA_CONTENT_VERSION", -1);
        contentVersion = resolveVersion(contentId, argsContentVersion, intentContentId, intentContentVersion);
        // Stored as an ordinal. A missing key reads as 0, the first TocStyle, and an out-of-range
        // value throws ArrayIndexOutOfBoundsException.
        tocStyle = TocStyle.values()[args.getInt("ARG_TOC_STYLE")];
        tocPageLabelsEnabled = args.getBoolean("ARG_TOC_PAGE_LABELS_ENABLED");
        Fragment parentFragment = getParentFragment();
        // The component is derived from the parent's component, so any other parent is rejected.
        if (!(parentFragment instanceof MultiIssueContentPresenterFragment)) {
            throw new IllegalStateException("context is not PresenterActivity");
        }
        component = ((MultiIssueContentPresenterFragment) parentFragment).component.contentLoaderComponentBuilder()
                .contentLoaderModule(new ContentLoaderModule(contentId, contentName, contentVersion))
                .build();
    }

    /**
     * Prefers the version passed in the activity intent when it refers to the same content
     * but differs from the version in the arguments.
     */
    protected int resolveVersion(String argsContentId, int argsContentVersion, String intentContentId, int intentContentVersion) {
        // Example: args id "a", version 3. An intent with id "a" and version 5 gives 5. An intent
        // with id "b" gives 3. An intent with id "a" and version 3 gives 3.
        if (intentContentId.equals(argsContentId) && argsContentVersion != intentContentVersion) {
            return intentContentVersion;
        }
        return argsContentVersion;
    }

    @Override
    public void setUserVisibleHint(boolean isHostVisible) {
        super.setUserVisibleHint(isHostVisible);
        // The child fragment manager is only read once the fragment is added. Until then, only the
        // fragment's own hint is set.
        if (isAdded()) {
            List<Fragment> hostedFragments = getChildFragmentManager().getFragments();
            if (hostedFragments != null) {
                for (Fragment hostedFragment : hostedFragments) {
                    hostedFragment.setUserVisibleHint(isHostVisible);
                }
            }
        }
    }

    /**
     * Nothing to save or clear: the state lives in the hosted child fragments.
     */
    @Override
    protected void saveState(Bundle state) {

    }

    @Override
    protected void clearViews() {

    }

    public abstract Map<String, String> getActionHandler();
}
