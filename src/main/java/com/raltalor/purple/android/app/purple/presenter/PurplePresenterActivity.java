/*
 * Shows one piece of content inside a presenter fragment chosen by an id from the launching
 * intent. Static createIntent overloads pack the content id, version, name, exit transition and
 * optional presenter id into extras. onCreate resolves the presenter through the injected registry
 * and adds its fragment under a fixed tag. Later lookups use that tag to forward new intents,
 * bookmarks and content fragments to the fragment. Share action URLs and share menu entries depend
 * on the app config, and opening other content or bookmarks first checks access through the
 * AppSingleton.
 */
package com.raltalor.purple.android.app.purple.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.google.common.base.Strings;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.SharingConfig;
import com.raltalor.purple.android.app.error.NullValueException;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PresenterActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppMenuBaseActivity;
import com.raltalor.purple.android.app.purple.tracking.event.content.ShareContentEvent;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.presenter.BasePresenterFragment;
import com.raltalor.purple.android.presenter.Presenter2;
import com.raltalor.purple.android.presenter.PresenterActivity;
import com.raltalor.purple.android.presenter.PresenterComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An activity to present content inside a presenter fragment.
 */
public class PurplePresenterActivity extends PurpleAppMenuBaseActivity
        implements FragmentManager.OnBackStackChangedListener, PresenterActivity {

    private static final Logger LOG = LoggerFactory.getLogger(PurplePresenterActivity.class);

    /**
     * Used both when adding the fragment and by getPresenterFragment; the two uses must stay equal
     * or lookups return null.
     */
    private static final String FRAGMENT_PRESENTER_TAG = "presenterFragment";

    // Sharing the issue, or first the current page through the presenter's share URL.
    private static final Pattern shareItemPattern = Pattern.compile("purple://app/share/issue(\\?.*)?");
    /**
     * Same form as the pattern above but for the open path: the whole URI must match, so a query
     * such as ?a=1 is allowed but a longer last segment is not.
     */
    private static final Pattern shareAccountPattern = Pattern.compile("purple://app/share/open(\\?.*)?");
    /**
     * Offered to the action URL manager before sharing directly; see handleActionUrl.
     */
    private static final String shareActionUrl = "purple://presenter/share/.";

    /** indicates that the specific implementation of presenter menu should be enabled */
    private boolean presenterMenuEnabled;

    /**
     * Package-private, like presenterRegistry and appSingleton, so
     * PresenterActivityMembersInjector can assign it; null until then.
     */
    PresenterComponent presenterComponent;

    /**
     * Kept after injectComponent builds it from the activity-level component.
     */
    private PresenterActivityComponent presenterActivityComponent;

    Presenter2 presenterRegistry;

    AppSingleton appSingleton;

    /**
     * Stays FADE unless the launching intent carries another extra_exit_transition; onBackPressed
     * finishes with this value.
     */
    private TransitionType exitTransition = TransitionType.FADE;

    /**
     * The shorter overloads all end in the full one below, with presenter id and extras defaulting
     * to null and the transition to FADE.
     */
    public static Intent createIntent(final Context context, final String contentId, final Integer contentVersion, final String contentName) {
        return createIntent(context, contentId, contentVersion, contentName, null, null, TransitionType.FADE);
    }

    public static Intent createIntent(final Context context, final String contentId, final Integer contentVersion, final String contentName, final String presenterId) {
        return createIntent(context, contentId, contentVersion, contentName, presenterId, null, TransitionType.FADE);
    }

    public static Intent createIntent(final Context context, final String contentId, final Integer contentVersion, final String contentName, final Bundle extras, final TransitionType transitionType) {
        return createIntent(context, contentId, contentVersion, contentName, null, extras, transitionType);
    }

    public static Intent createIntent(final Context context, final String contentId, final Integer contentVersion, final String contentName, final String presenterId, final Bundle extras, final TransitionType transitionType) {
        Intent intent = new Intent(context, PurplePresenterActivity.class);
        intent.putExtra("EXTRA_CONTENT_ID", contentId);
        intent.putExtra("EXTRA_CONTENT_VERSION", contentVersion);
        intent.putExtra("EXTRA_CONTENT_NAME", contentName);
        intent.putExtra("extra_exit_transition", transitionType);
        // Only set when given; readers then fall back to the registry's default presenter id.
        if (presenterId != null) {
            intent.putExtra("EXTRA_CONTENT_PRESENTER", presenterId);
        }
        if (extras != null) {
            // Added last, so a caller's extras override the standard keys above when names clash,
            // including EXTRA_CONTENT_PRESENTER.
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    protected void injectComponent(final PurpleActivityComponent activityComponent) {
        // The module holds this activity, so the PresenterComponent built through it opens and
        // finishes screens on behalf of this activity.
        PresenterModule presenterModule = new PresenterModule(this);
        presenterActivityComponent = activityComponent.presenterActivityComponentBuilder().presenterModule(presenterModule).build();
        presenterActivityComponent.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleInitialOrientation();
        // The presenter fragment is added only when this base-class check on the saved state
        // returns true; otherwise none is added here, and later lookups may find none.
        if (shouldSkipLifecycle(savedInstanceState)) {
            addPresenterFragment();
        }
        // Read before refreshDrawerState, which combines it with the drawer lock and toggle flags;
        // reading it later would leave the indicator computed from the false default.
        presenterMenuEnabled = getResources().getBoolean(AppResources.bool.presenter_menu_enabled);
        refreshDrawerState();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(presenterMenuEnabled);
        }
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registers this activity so onBackStackChanged can switch the menu toggle.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the FADE default.
            TransitionType transitionType = (TransitionType) intent.getSerializableExtra("extra_exit_transition");
            if (transitionType != null) {
                exitTransition = transitionType;
            }
        }
    }

    @Override
    protected void onStart() {
        // The overlay setting is applied before the base onStart runs.
        setOverlay(getResources().getBoolean(AppResources.bool.app_overlay_actionbar));
        super.onStart();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs once the content view is set, so the drawer views exist when they are set up.
        setupDrawer();
        enableHomeNavigation();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar home button is consumed here and routed to handleBackPress rather than to
        // the base menu handling.
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Since super is not called, the back key never pops the fragment back stack; it always
        // finishes the activity with the chosen transition.
        finishWithTransition(exitTransition);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only the presenter fragment is told of the intent; setItem calls setIntent before this
        // so that getIntent() also returns the bookmark intent.
        BasePresenterFragment presenterFragment = getPresenterFragment();
        if (presenterFragment != null) {
            presenterFragment.handleBookmarkIntent(intent);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to every attached fragment; both the list and its entries are
        // null-checked first.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        if (fragList != null) {
            for (Fragment fragment : fragList) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public boolean handleActionUrl(final ActionUrl actionUrl) {
        // Both patterns must match the whole URI string. For the open form the result is always
        // true. With content sharing disabled, share runs at once. With it enabled, shareActionUrl
        // is offered to the action URL manager, and share runs only if that returns false. The
        // issue form is consumed only when sharing is enabled; otherwise it goes to the base
        // handler like any other URI.
        Uri uri = actionUrl.getUri();
        Matcher shareItemMatcher = shareItemPattern.matcher(uri.toString());
        Matcher shareAccountMatcher = shareAccountPattern.matcher(uri.toString());
        if (shareAccountMatcher.matches()) {
            if (!appConfig.isPresenterContentShareEnabled() || !actionUrlManager.handleActionUrl(shareActionUrl)) {
                share();
            }
            return true;
        } else if (shareItemMatcher.matches() && appConfig.isPresenterContentShareEnabled()) {
            share();
            return true;
        }
        return super.handleActionUrl(actionUrl);
    }

    @Override
    public boolean filterAppMenuEntry(final AppMenuEntry menuEntry) {
        // For share-issue entries the result is the inverse of the content-share setting, so it is
        // true when sharing is off; every other entry is decided by the base class.
        Matcher shareItemMatcher = shareItemPattern.matcher(menuEntry.getUrl());
        if (shareItemMatcher.matches()) {
            return !appConfig.isPresenterContentShareEnabled();
        }
        return super.filterAppMenuEntry(menuEntry);
    }

    @Override
    public PresenterComponent getComponent() {
        // The injected component, or null if injection has not run yet.
        return presenterComponent;
    }

    @Override
    public void setContentFragment(final Fragment contentFragment) {
        BasePresenterFragment presenterFragment = getPresenterFragment();
        // Delegates to the fragment found by tag, which must already be attached; the transaction
        // from addPresenterFragment commits asynchronously.
        presenterFragment.attachFragment(contentFragment);
    }

    @Override
    public void openScreen(final String contentId, final Integer contentVersion, final String contentName, final Bundle extras, final TransitionType transitionType) {
        // The access result arrives through the subscribe callbacks. With access, a new presenter
        // activity starts with this call's extras and transition, and this one stays open. Without
        // access, access is requested for the content id. An error is only logged, so nothing
        // opens.
        appSingleton.checkAccess(contentId).subscribe((hasAccess) -> {
            if (hasAccess) {
                // This overload sets no presenter id, so the default presenter is used unless the
                // extras bring EXTRA_CONTENT_PRESENTER.
                Intent in = createIntent(this, contentId, contentVersion, contentName, extras, transitionType);
                ActivityUtils.startActivity(this, in, transitionType);
            } else {
                appSingleton.requestAccess(contentId);
            }
        }, (error) -> LOG.warn("Error while checking for access to open content with id {}:", contentId, error));
    }

    @Override
    public void setItem(final LibraryItem bookmark) {
        // The bookmark's content id is used for the access check.
        String contentId = bookmark.getContentId();
        appSingleton.checkAccess(contentId).subscribe((hasAccess) -> {
            if (hasAccess) {
                // The bookmark is stored on the current intent and delivered through onNewIntent,
                // so the presenter fragment here reopens at it instead of a new activity starting.
                Intent intent = getIntent();
                intent.putExtra("EXTRA_BOOKMARK", bookmark);
                setIntent(intent);
                onNewIntent(intent);
            } else {
                appSingleton.requestAccess(contentId);
            }
        }, (error) -> LOG.warn("Error while checking for access to open bookmark for content with id {}:", contentId, error));
    }

    @Override
    public void onBackStackChanged() {
        // Any back stack entry disables the menu toggle; an empty stack turns it back on.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            disableMenuToggle();
        } else {
            enableMenuToggle();
        }
    }

    @Override
    protected void refreshDrawerState() {
        // The indicator shows only when all three hold: the presenter menu is enabled, the start
        // drawer is unlocked, and the toggle is enabled. For example, with the menu enabled but
        // the drawer locked, it stays off.
        boolean drawerUnlocked = drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        drawerToggle.setDrawerIndicatorEnabled(this.presenterMenuEnabled && drawerUnlocked && this.toggleEnabled);
    }

    /**
     * Add BasePresenterFragment specified by EXTRA_CONTENT_PRESENTER in the Intent that started this Activity
     */
    protected void addPresenterFragment() {
        // Throws NullValueException only when the intent has no extras at all; a bundle without
        // EXTRA_CONTENT_PRESENTER passes and falls back to the registry default id.
        checkIntentExtras();
        String presenterId = getIntent().getExtras().getString("EXTRA_CONTENT_PRESENTER", presenterRegistry.getDefaultPresenterId());
        // The fragment class comes from the Presenter's getActivityClass; with
        // PresenterModuleRegistry, an id that no presenter registered under makes getPresenter
        // return null.
        String presenterClass = presenterRegistry.getPresenter(presenterId).getActivityClass().getName();

        // The fragment's arguments start as a copy of the intent extras and gain the issue URL
        // prefix when an app config is loaded.
        Bundle presenterExtras = BasePresenterFragment.copyExtras(getIntent());

        AppConfig config = appConfig.getConfig();
        if (config != null) {
            presenterExtras.putString("EXTRA_SHARE_PREFIX", config.getIssueUrlPrefix());
        }

        // Instantiated by class name with the bundle as arguments, and added under
        // FRAGMENT_PRESENTER_TAG so getPresenterFragment can find it once the commit runs.
        Fragment fragment = Fragment.instantiate(this, presenterClass, presenterExtras);
        getSupportFragmentManager().beginTransaction()
                .add(AppResources.id.container_content, fragment, FRAGMENT_PRESENTER_TAG)
                .commit();
    }

    private void checkIntentExtras() {
        if (getIntent().getExtras() == null)
            throw new NullValueException("Intent that launched this activity should contain EXTRA_CONTENT_PRESENTER Extra");
    }

    private void share() {
        try {
            // The chooser starts first, so a failure here skips tracking; the whole method catches
            // any exception and only logs it.
            startActivity(Intent.createChooser(createShareIntent(), getString(AppResources.string.share)));
            String contentId = getIntent().getStringExtra("EXTRA_CONTENT_ID");
            String contentName = getIntent().getStringExtra("EXTRA_CONTENT_NAME");

            Map<String, String> pageInfo = new HashMap<>();
            BasePresenterFragment presenterFragment = getPresenterFragment();
            if (presenterFragment != null) {
                // The fragment's debug info becomes extra event parameters.
                pageInfo.putAll(presenterFragment.getDebugInfo());
            }
            ShareContentEvent tracking = new ShareContentEvent(contentId, contentName);
            for (Map.Entry<String, String> entry : pageInfo.entrySet()) {
                // Keys are upper-cased with the English locale, so casing does not depend on the
                // device language, and a null key becomes the empty string; for example, a key
                // page becomes PAGE.
                tracking.putParameter(Strings.nullToEmpty(entry.getKey()).toUpperCase(Locale.ENGLISH), entry.getValue());
            }
            // The share is tracked only after the chooser has started.
            tracker.track(tracking);
        } catch (Exception e) {
            LOG.warn("Error while sharing content", e);
        }
    }

    private BasePresenterFragment getPresenterFragment() {
        // Null until the add transaction has run, or when no fragment was added.
        return (BasePresenterFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_PRESENTER_TAG);
    }

    private Intent createShareIntent() {
        AppConfig config = appConfig.getConfig();
        if (config != null) {
            SharingConfig sharing = config.getSharing();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The issue id is taken from the content id and appended to the configured prefix as
            // one encoded path segment.
            String issueId = IssueUrlUtils.extractIssueId(getIntent().getStringExtra("EXTRA_CONTENT_ID"));
            String issueUrl = Uri.parse(config.getIssueUrlPrefix()).buildUpon().appendPath(issueId).toString();
            // Every {issueUrl} placeholder in the configured share text is replaced with the built
            // URL; the braces are escaped because they are regex syntax.
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharing.getShareText().replaceAll("\\{issueUrl\\}", issueUrl));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(AppResources.string.recommendation));
            return shareIntent;
        } else {
            LOG.warn("There is no app config");
            // Callers receive null when no app config is loaded.
            return null;
        }
    }

}
