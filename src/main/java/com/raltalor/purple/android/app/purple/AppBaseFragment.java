/*
 * Base for fragments that take their dependencies from the hosting activity's
 * PurpleActivityComponent when the base class attaches a context, and that keep a lookup cache of
 * child views by id. Subclasses decide what to inject through injectComponent. The cache lives
 * only as long as the fragment's view and is emptied in onDestroyView.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.view.View;

import com.raltalor.purple.android.commons.BaseFragment;

import de.psdev.asyncotto.EventBus;

import com.raltalor.purple.android.app.tracking.TrackingManager;

import java.util.HashMap;

/**
 * Abstract base fragment class that receives its dependencies from the hosting activity's component
 * and caches the views it looks up.
 */
public abstract class AppBaseFragment extends BaseFragment {

    /**
     * Public so AppBaseFragmentInjector's static methods can assign it directly.
     */
    public EventBus eventBus;

    public PurpleAppViewModelFactory viewModelFactory;

    public TrackingManager trackingManager;

    private HashMap _$_findViewCache;

    public final TrackingManager getTrackingManager() {
        TrackingManager trackingManager = this.trackingManager;
        return trackingManager;
    }

    public final PurpleAppViewModelFactory getViewModelFactory() {
        PurpleAppViewModelFactory viewModelFactory = this.viewModelFactory;
        return viewModelFactory;
    }

    @Override
    final protected void attachContext(Context context) {
        // The context must implement ActivityComponentHolder, or this cast throws
        // ClassCastException.
        PurpleActivityComponent activityComponent = ((ActivityComponentHolder) context).getActivityComponent();
        injectComponent(activityComponent);
    }

    /**
     * Subclasses call the component's inject method for their own type here.
     */
    protected abstract void injectComponent(PurpleActivityComponent activityComponent);

    /**
     * Keys are boxed view ids. A view that findViewById did not find is stored as null, so the
     * next call for that id searches again.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            // With no view yet created or already destroyed, returns null without caching
            // anything.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so they are dropped before a new view is
        // created.
        clearViewCache();
    }
}
