/*
 * Base fragment that must be hosted by a PresenterActivity. It keeps a BackStackListener in step
 * with its lifecycle, saves state through subclass hooks, and forwards activity results to its
 * child fragments. When its view is destroyed but the fragment itself stays alive, it captures the
 * state before clearing the views. A later onSaveInstanceState then reuses that snapshot instead
 * of reading views that are gone.
 */
package com.raltalor.purple.android.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.ToolbarFragment;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base Fragment for all PresenterFragment implementations.
 * <p/>
 * Must be hosted by an Activity implementing {@link PresenterActivity}.
 */
public abstract class BasePresenterFragment extends Fragment implements BackStackListener.ToolbarStateProvider, ToolbarFragment {

    private static final Logger LOG = LoggerFactory.getLogger(BasePresenterFragment.class);

    /**
     * Registered in onCreate, updated in onStart and unregistered in onDestroy, so it is active
     * for the whole life of the fragment.
     */
    private final BackStackListener presenterDelegate = new BackStackListener(this, this);

    /**
     * Snapshot taken in onDestroyView, used by onSaveInstanceState once the views have been
     * cleared.
     */
    private Bundle savedState;

    public static Bundle copyExtras(Intent intent) {
        return new Bundle(intent.getExtras());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterDelegate.register(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PresenterActivity)) {
            throw new IllegalStateException("This fragment can only be used in Activities which implement the PresenterActivity interface.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenterDelegate.update();
    }

    @Override
    public void onDestroyView() {
        // This branch is for a view torn down while the fragment lives on, such as when it is
        // replaced and kept on the back stack. It does not run on a configuration change or on
        // removal. saveState runs before clearViews so that subclasses can still read their views.
        if (!getActivity().isChangingConfigurations() && !isRemoving()) {
            Bundle saveState = new Bundle();
            saveState(saveState);
            savedState = saveState;
        }
        clearViews();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenterDelegate.unregister();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the snapshot if one exists, because after onDestroyView the views that saveState
        // would read have already been cleared.
        if (savedState != null) {
            outState.putAll(savedState);
        } else {
            final Bundle saveState = new Bundle();
            saveState(saveState);
            outState.putAll(saveState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child fragments do not receive these results on their own, so each one gets them here. A
        // null list is skipped, and so are null entries.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    protected abstract void saveState(Bundle state);

    protected abstract void clearViews();

    public abstract Map<String, String> getDebugInfo();

    public PresenterActivity getPresenterActivity() {
        // Throws instead of returning null, so callers can use the result without a null check.
        if (!(getActivity() instanceof PresenterActivity)) {
            throw new IllegalStateException("This fragment can only be used in Activities which implement the PresenterActivity interface.");
        }
        return (PresenterActivity) getActivity();
    }

    public PresenterComponent getPresenterComponent() {
        return getPresenterActivity().getComponent();
    }

    public abstract void attachFragment(Fragment fragment);

    /** Opens the bookmark an intent carries in EXTRA_BOOKMARK, if any. */
    public abstract void handleBookmarkIntent(Intent intent);
}
