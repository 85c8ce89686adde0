package com.raltalor.purple.android.commons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for Fragments with some helpers
 */
public abstract class BaseFragment extends Fragment implements BackStackListener.ToolbarStateProvider
{

    private static final Logger logger = LoggerFactory.getLogger(BaseFragment.class);

    /**
     * Ensures onFirstActivityCreated runs only once per instance, even when onActivityCreated runs
     * again for a recreated view.
     */
    private final AtomicBoolean firstActivityHandled = new AtomicBoolean();

    private final BackStackListener fragmentHelper = new BackStackListener(this, this);

    private Bundle savedState;

    private boolean started;

    private boolean superCalled;

    /**
     * Attaches the content to the fragment.
     *
     * @param context related context of the attachment
     */
    protected abstract void attachContext(Context context);

    /**
     * Saves the state needed to recreate the cleared contents.
     *
     * @param savedInstanceState The StateBundle
     */
    protected abstract void saveState(Bundle savedInstanceState);

    /**
     * Clears the views when the fragment's view is destroyed.
     */
    protected abstract void clearViews();

    @Override
    public void onAttach(Context context) {
        // Subclasses receive the context before the framework completes attaching.
        attachContext(context);

        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHelper.register(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = null;
        if (firstActivityHandled.compareAndSet(false, true)) {
            // superCalled is cleared here so that an override which skips super is detected by the
            // check below.
            superCalled = false;
            onFirstActivityCreated(savedInstanceState);
            if (!superCalled) {
                // Any override of onFirstActivityCreated must call super, or this exception is
                // thrown.
                throw new IllegalStateException("onFirstActivityCreated: super not called");
            }
        }
    }

    /**
     * Called when the fragment was attached and the activity invoked the onCreate method for the first time. Similar to
     * {@link Fragment#onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState The Stored State - like the normal bundle from onActivityCreated
     */
    public void onFirstActivityCreated(final Bundle savedInstanceState) {
        superCalled = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        fragmentHelper.update();
    }

    @Override
    public void onStop() {
        // The flag is cleared before super, so code running during the stop already sees the
        // fragment as not started.
        started = false;
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home action is always consumed and is not passed on to super.
            getKiosk();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // getFragments can return null or contain null entries, and both are skipped. Results are
        // forwarded to every child fragment.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The state is captured before clearViews runs, while the views still hold it. This is
        // skipped during configuration changes.
        if (!getActivity().isChangingConfigurations()) {
            Bundle clearableState = new Bundle();
            saveState(clearableState);
            savedState = clearableState;
        }
        clearViews();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Once a snapshot exists it is used instead of asking the subclass, because its views may
        // already be cleared.
        if (savedState != null) {
            outState.putAll(savedState);
        } else {
            Bundle clearableState = new Bundle();
            saveState(clearableState);
            outState.putAll(clearableState);
        }
    }

    @Override
    public void onDestroy() {
        fragmentHelper.unregister();
        super.onDestroy();
    }

    /**
     * Handles the home (up) action.
     */
    public void getKiosk() {
        // Navigation is delegated to DialogFragmentUtils.navigateUp with this fragment.
        DialogFragmentUtils.navigateUp(this);
    }

    /**
     * Helpers
     */

    /**
     * Convenience method to set the title of the corresponding activity (only valid when a ToolbarActivity is found).
     *
     * @param title The new Title
     */
    protected void setActivityTitle(String title) {
        AppCompatActivity activity = ActivityUtils.getAppCompatActivity(this);
        // Activities that are not a ToolbarActivity are silently ignored.
        if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).setTitle2(title);
        }
    }

    /**
     * Tells whether the fragment is started.
     *
     * @return Returns the started value
     */
    protected boolean getConfig() {
        // Returns true only between onStart and onStop.
        return started;
    }
}
