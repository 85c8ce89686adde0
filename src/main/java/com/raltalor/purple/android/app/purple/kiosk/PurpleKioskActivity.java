/*
 * Hosts the kiosk screen: injection builds a kiosk subcomponent from the activity and its fragment
 * manager, and onCreate places either the single-issue or the full kiosk fragment in the
 * container. New intents, activity results and content requests reaching the activity are routed
 * to that fragment or its children, or to the Application when it can open content. The drawer
 * indicator follows both the drawer lock mode and the toggleEnabled flag.
 */
package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.OnNewIntentHandler;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppMenuBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.AppType;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskModule;
import com.raltalor.purple.android.kiosk.purple.PurpleSingleIssueKioskFragment;

import java.util.List;

/**
 * The kiosk: hosts the kiosk fragment (or the single-issue fragment) and hands it new intents and
 * activity results.
 */
public class PurpleKioskActivity extends PurpleAppMenuBaseActivity implements KioskActivity, HasPurpleKioskActivityComponent {

    /**
     * Built in injectComponent and null before it runs; handed out through
     * getPurpleKioskContextActivityComponent.
     */
    private PurpleKioskContextActivityComponent kioskComponent;

    public static Intent createIntent(Context context) {
        return new Intent(context, PurpleKioskActivity.class);
    }

    @Override
    protected void injectComponent(PurpleActivityComponent component) {
        component.inject(this);
        kioskComponent = component.kioskActivityComponentBuilder()
                .activity(this)
                .purpleKioskModule(new PurpleKioskModule(this, getSupportFragmentManager()))
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_kiosk, (ViewGroup) findViewById(R.id.container_content));
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would put a second one in the container.
        if (savedInstanceState == null) {
            // An app of type SINGLE_ISSUE gets the single-issue kiosk; every other type gets the
            // full kiosk.
            Fragment fragment = appConfig.getAppType() == AppType.SINGLE_ISSUE
                    ? new PurpleSingleIssueKioskFragment() : new PurpleKioskFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Runs whenever the content view changes, so the drawer and home navigation are set up again
     * for the current views.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        setupDrawer();
        enableHomeNavigation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle opens and closes the drawer; with the toggle off, home goes back.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one instead of the one the
        // activity was started with.
        setIntent(intent);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only a fragment in the main container that implements OnNewIntentHandler gets the
        // intent.
        if (fragment instanceof OnNewIntentHandler) {
            ((OnNewIntentHandler) fragment).onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests a fragment made itself reach it already; the others (upper 16 bits
        // clear) are handed to every fragment.
        if ((requestCode & 0xffff0000) == 0) {
            // For example request code 42 has no upper bits set and is forwarded, while 0x00010005
            // is left to the fragment that owns it.
            forwardActivityResult(getSupportFragmentManager(), requestCode, resultCode, data);
        }
    }

    /**
     * Walks the fragment tree depth first: each added fragment gets the result, then its child
     * fragments do, so nested fragments receive it too. Null entries and fragments not currently
     * added are skipped.
     */
    private void forwardActivityResult(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                forwardActivityResult(fragment.getChildFragmentManager(), requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void refreshDrawerState() {
        // The indicator shows only when the start drawer is unlocked and the toggle is enabled;
        // either one off hides it.
        boolean drawerUnlocked = drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        drawerToggle.setDrawerIndicatorEnabled(drawerUnlocked && toggleEnabled);
    }

    @Override
    public KioskContext getKioskContext() {
        return kioskManager;
    }

    @Override
    public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
        return kioskComponent;
    }

    @Override
    public void showInAppBrowser(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void setContentFragment(Fragment fragment) {
        // When the full kiosk fragment is showing it opens the fragment itself; with the
        // single-issue fragment or any other in the container, the container content is replaced.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof PurpleKioskFragment) {
            ((PurpleKioskFragment) current).openFragment(fragment);
        } else {
            replaceFragment(fragment, true);
        }
    }

    /** Opens a bookmark by its content id and content name. */
    @Override
    public void setItem(LibraryItem libraryItem) {
        Bundle extras = new Bundle();
        // The bookmark travels as a parcelable extra; no content version is given.
        extras.putParcelable("EXTRA_BOOKMARK", libraryItem);
        openScreen(libraryItem.getContentId(), null, libraryItem.getContentName(), extras, null);
    }

    @Override
    public void openScreen(String contentId, Integer contentVersion, String contentName, Bundle extras, TransitionType transitionType) {
        Application application = getApplication();
        // Without an Application that implements ContentOpener nothing is opened.
        if (application instanceof ContentOpener) {
            ((ContentOpener) application).openContent(this, contentId, contentVersion, contentName, extras, transitionType);
        }
    }
}
