/*
 * Base class for the app's activities. It wires in a per-activity dependency component and keeps
 * presenters alive across configuration changes. It also provides shared behaviour: toolbar setup,
 * fragment swapping with nested back handling, forwarding of permission results, an app status
 * check on restart, and applying the configured screen orientation. Presenters live in a
 * PresenterState object that survives recreation through onRetainCustomNonConfigurationInstance;
 * only the next presenter id goes into the saved state bundle. Subclasses receive the component in
 * injectComponent, which runs during onCreate before super.onCreate.
 */
package com.raltalor.purple.android.app.purple;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.config.ScreenOrientation;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.mvp.PresenterRegistry;
import com.raltalor.purple.android.commons.util.DeveloperUtils;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class PurpleBaseActivity extends AppCompatActivity implements ActivityComponentHolder, PresenterRegistry {

    private static final Logger log = LoggerFactory.getLogger(PurpleBaseActivity.class);

    /**
     * Set in onContentChanged; null when the layout has no view with the toolbar id.
     */
    protected Toolbar toolbar;

    /**
     * Saved and restored under "SKIP_LIFECYCLE". handleInitialOrientation sets it to true when the
     * screen still has to turn to the configured orientation.
     */
    protected boolean skipLifecycle;

    /**
     * This class reads these service fields but never assigns them. onRestart, onActivityResult
     * and applyScreenOrientation therefore rely on them having been set, for example by
     * injectComponent.
     */
    protected AppStatusManager appStatusChecker;

    protected ActionUrlManager actionUrlManager;

    protected ResourceManager statusMonitor;

    protected AppConfig appConfig;

    protected KioskContext kioskManager;

    protected TrackingManager tracker;

    private PurpleActivityComponent activityComponent;

    private PresenterState presenterState;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceUtils.logDeviceInfo(this);

        // A retained state means a configuration change happened, and the presenters carry over
        // unchanged. After process death only the saved counter comes back. For example, a saved
        // next-presenter-id of 3 starts the new counter at 3 with an empty presenter map, so new
        // ids do not repeat earlier ones.
        presenterState = (PresenterState) getLastCustomNonConfigurationInstance();
        if (presenterState == null) {
            long id = (savedInstanceState == null) ? 0 : savedInstanceState.getLong("next-presenter-id");
            presenterState = new PresenterState(id);
        }

        // The component is built before super.onCreate, where the framework restores fragments, so
        // injected fields and getActivityComponent are ready for them.
        initActivityComponent();

        super.onCreate(savedInstanceState);

        // Registered with the view-inspection server here and removed in onDestroy; onResume marks
        // this activity as the focused window.
        com.android.debug.hv.ViewServer.get((Context) this).addWindow(this);

        int color = ContextCompat.getColor(this, AppResources.color.app_actionbar_background_color);
        // An alpha of 1.0 makes the action-bar colour fully opaque for the recents-screen task
        // description, which the platform offers only from API 21.
        int colorWithAlpha = DrawableTintHelper.applyAlpha(color, 1.0f);
        if (Build.VERSION.SDK_INT >= 21 /* Build.VERSION_CODES.LOLLIPOP */) {
            String label = getString(AppResources.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), AppResources.drawable.ic_launcher);

            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label, icon, colorWithAlpha);
            setTaskDescription(taskDescription);
        }

        if (DeveloperUtils.isAlwaysFinishActivitiesEnabled(this)) {
            log.warn("######################### WARNING ##########################\n" +
                     "# Developer Option ALWAYS_FINISH_ACTIVITIES is enabled     #\n" +
                     "############################################################");
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after each setContentView, so the toolbar is looked up again whenever the layout
        // changes and is made the support action bar.
        toolbar = (Toolbar) ViewUtils.findView(this, AppResources.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The fixed transition name lets the toolbar take part in shared-element activity
            // transitions.
            ViewCompat.setTransitionName(toolbar, "android:toolbar");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // SplashActivity is skipped; every other activity rechecks the app status when it comes
        // back from being stopped.
        if (!getClass().equals(SplashActivity.class)) {
            log.debug("check app status");
            // The check runs on the IO scheduler. A forbidden result shows a non-cancelable
            // access-denied dialog. An update-required result shows a non-cancelable update dialog
            // with the server message. In both cases the dialog code hangs off an empty stream
            // observed on the main thread, so it runs there when the stream completes. Any other
            // result applies the remote config and calls statusMonitor.update(false). Emissions
            // are ignored and errors are only logged.
            appStatusChecker.observe().subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(result -> {
                log.debug("app status result: {}", result);
                switch (result.getResponseCode()) {
                    case FORBIDDEN:
                        log.debug("app status result -> forbidden");
                        return io.reactivex.Observable.empty().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
                            log.debug("app status result -> forbidden -> show dialog");
                            final AccessDeniedDialog fragment = new AccessDeniedDialog();
                            fragment.setCancelable(false);
                            fragment.show(getSupportFragmentManager(), AccessDeniedDialog.TAG);
                        });
                    case UPDATE_REQUIRED:
                        log.debug("app status result -> update required");
                        return io.reactivex.Observable.empty().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
                            log.debug("app status result -> update required -> show dialog");
                             final ForceUpdateDialog dialog = ForceUpdateDialog.newInstance(result.getMessage());
                             dialog.setCancelable(false);
                             dialog.show(getSupportFragmentManager(), ForceUpdateDialog.TAG);
                        });
                    default:
                        appConfig.applyRemoteConfig(result.getConfig());
                        return statusMonitor.update(false);
                }
            }).subscribe(o -> {
                // do nothing
            }, throwable -> {
                log.warn("Could not check app status: {}", throwable.getMessage(), throwable);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go on to the kiosk context after the superclass has delivered them to fragments.
        kioskManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        com.android.debug.hv.ViewServer.get((Context) this).setFocusedWindow(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's home/up button acts like the back key, so it also pops fragment back
        // stacks first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each non-null top-level fragment is told about the result, whatever the request code;
        // this loop does not reach child fragments.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops the deepest fragment back stack it can find. Only when no stack has
        // entries does the activity handle back itself.
        if (popFragmentBackStack(getSupportFragmentManager())) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return presenterState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the counter survives process death; presenters themselves are kept only across
        // configuration changes, through the retained state.
        outState.putLong("next-presenter-id", presenterState.nextId.get());
        outState.putBoolean("SKIP_LIFECYCLE", skipLifecycle);
    }

    @Override
    protected void onDestroy() {
        com.android.debug.hv.ViewServer.get((Context) this).removeWindow(this);

        super.onDestroy();
    }

    @Override
    public long generateId() {
        // Ids are handed out in sequence from the restored counter, for example 0, 1, 2 on a fresh
        // start.
        return presenterState.nextId.getAndIncrement();
    }

    @Override
    public final <T extends Presenter> T getPresenter(long id) {
        // Returns null when no presenter is stored under the id.
        try {
            @SuppressWarnings("unchecked")
            T presenter = (T) presenterState.presenters.get(id);
            return presenter;
        } catch (ClassCastException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void putPresenter(long id, Presenter presenter) {
        presenterState.presenters.put(id, presenter);
    }

    @Override
    public PurpleActivityComponent getActivityComponent() {
        return activityComponent;
    }

    protected abstract void injectComponent(PurpleActivityComponent component);

    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Replaces whatever is in the container, with fade animations for enter, exit and both pop
     * directions. Only when backStack is true can back return to the previous fragment. The
     * options menu is invalidated so it matches the new fragment.
     */
    public void replaceFragment(final Fragment fragment, final boolean backStack) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(AppResources.id.container, fragment);
        if (backStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        supportInvalidateOptionsMenu();
    }

    /**
     * Sets the title of the activity and the title view of its toolbar to the given value. If the given value is null
     * or empty, an empty String will be shown and the TextView of the Actionbar will be hidden.
     *
     * @param title The title of the activity
     */
    public void setTitle2(final String title) {
        setTitle(title);

        if (toolbar != null) {
            final TextView txtTitle = (TextView) toolbar.findViewById(AppResources.id.txt_actionbar_title);
            if (txtTitle != null) {
                txtTitle.setText(title);
                txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void setActionBarTitle(final int stringResId) {
        setTitle2(getString(stringResId));
    }

    protected void initActivityComponent() {
        activityComponent = ((ComponentProvider) getApplication())
                .getAppComponent()
                .getActivityComponentBuilder()
                .bindActivity(this)
                .build();
        injectComponent(activityComponent);
    }

    /**
     * Acts only while no orientation has been requested yet. Example: with the config set to
     * LANDSCAPE and the device in portrait, it requests sensor landscape and
     * applyScreenOrientation returns false, so skipLifecycle becomes true. Had the device already
     * been in landscape, skipLifecycle would become false. Once an orientation has been requested,
     * the earlier value is returned unchanged.
     */
    protected boolean handleInitialOrientation() {
        if (isOrientationUnset()) {
            if (applyScreenOrientation()) {
                skipLifecycle = false;
            } else {
                skipLifecycle = true;
            }
        }
        return skipLifecycle;
    }

    protected boolean applyScreenOrientation() {
        final ScreenOrientation screenOrientation = appConfig.getOrientation();
        final int orientation = getResources().getConfiguration().orientation;
        boolean success = true;
        // The user orientation is requested when the configured orientation is neither LANDSCAPE
        // nor PORTRAIT, and that case always counts as a success.
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

        switch (screenOrientation) {
            case LANDSCAPE:
                success = orientation == Configuration.ORIENTATION_LANDSCAPE;
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case PORTRAIT:
                success = orientation == Configuration.ORIENTATION_PORTRAIT;
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            default:
                break;
        }

        if (success) {
            setRequestedOrientation(requestedOrientation);
        } else {
            setRequestedOrientation(requestedOrientation);
        }
        return success;
    }

    protected boolean isOrientationUnset() {
        final int requestedOrientation = getRequestedOrientation();
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    protected boolean shouldSkipLifecycle(final Bundle savedInstanceState) {
        // True both on a first launch with no saved state and when the saved flag is set. False
        // only when restoring with the flag false or absent.
        return (savedInstanceState == null) || savedInstanceState.getBoolean("SKIP_LIFECYCLE", false);
    }

    /**
     * Searches depth first. This manager's own back stack wins; otherwise each visible child
     * fragment's child manager is tried in turn, and the first successful pop ends the search. The
     * options menu is invalidated on every exit, whether or not anything was popped.
     */
    private boolean popFragmentBackStack(FragmentManager fm) {
        if (fm == null) {
            supportInvalidateOptionsMenu();
            return false;
        }

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            supportInvalidateOptionsMenu();
            return true;
        }

        final List<Fragment> childFragments = fm.getFragments();
        if (childFragments != null) {
            for (final Fragment child : childFragments) {
                if (child != null && child.isVisible()) {
                    final FragmentManager childFragmentManager = child.getChildFragmentManager();
                    if (popFragmentBackStack(childFragmentManager)) {
                        supportInvalidateOptionsMenu();
                        return true;
                    }
                }
            }
        }

        supportInvalidateOptionsMenu();
        return false;
    }

    /**
     * Kept alive across configuration changes. The counter is atomic, and the map is keyed by
     * presenter id.
     */
    private static class PresenterState {

        AtomicLong nextId;

        LongSparseArray<Presenter<?>> presenters = new LongSparseArray<>();

        PresenterState(long id) {
            nextId = new AtomicLong(id);
        }

    }

}
