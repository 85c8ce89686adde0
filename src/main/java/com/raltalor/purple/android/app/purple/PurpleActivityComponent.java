/*
 * Declares an injection component tied to one Activity. It hands out builders for three child
 * components and offers an inject overload for each activity, fragment, dialog or preference type
 * that takes its dependencies from here. An instance is obtained through the nested Builder, which
 * is given the Activity and then builds the component. Callers then pass the object to be filled
 * to the overload for its type.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;

import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteBookmarkDialogFragment;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialog;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragment;
import com.raltalor.purple.android.app.purple.onboarding.HtmlOnboardingFragment;
import com.raltalor.purple.android.app.purple.settings.DeleteContentDialogFragment;
import com.raltalor.purple.android.app.purple.settings.DeleteContentPreference;
import com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogFragment;
import com.raltalor.purple.android.app.purple.settings.MoveContentDialogFragment;
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference;
import com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogFragment;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsFragment;
import com.raltalor.purple.android.app.purple.settings.StoragePreference;
import com.raltalor.purple.android.app.purple.settings.TrackingPreference;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
public abstract interface PurpleActivityComponent
{
  /**
   * Each of these returns a builder for a separate component; what that component binds is set up
   * through the returned builder, not here.
   */
  public abstract ComposerConnectActivityComponent.Builder composerConnectActivityComponentBuilder();

  public abstract com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent.Builder kioskActivityComponentBuilder();

  public abstract PresenterActivityComponent.Builder presenterActivityComponentBuilder();

  /**
   * Overloads are chosen by the argument's static type at compile time, so an object must be
   * passed as one of the exact types listed here to reach its overload.
   */
  public abstract void inject(InAppBrowserActivity paramInAppBrowserActivity);

  public abstract void inject(RoutingActivity paramRoutingActivity);

  public abstract void inject(AppInfoActivity paramAppInfoActivity);

  public abstract void inject(InAppBrowserFragment paramWebFragment);

  public abstract void inject(BookmarksFragment paramBookmarksFragment);

  public abstract void inject(DeleteBookmarkDialogFragment paramDeleteBookmarkDialogFragment);

  public abstract void inject(DownloadProgressDialog paramDownloadProgressDialogFragment);

  public abstract void inject(AppMenuFragment paramAppMenuFragment);

  public abstract void inject(HtmlOnboardingFragment paramHtmlOnboardingFragment);

  public abstract void inject(DeleteContentPreference paramDeleteContentPreference);

  public abstract void inject(MoveContentPreference paramMoveContentPreference);

  public abstract void inject(SettingsActivity paramSettingsActivity);

  public abstract void inject(StoragePreference paramStoragePreference);

  public abstract void inject(TrackingPreference paramTrackingPreference);

  public abstract void inject(DeleteContentDialogFragment paramDeleteContentDialogFragment);

  public abstract void inject(DeleteContentProgressDialogFragment paramDeleteContentProgressDialogFragment);

  public abstract void inject(MoveContentDialogFragment paramMoveContentDialogFragment);

  public abstract void inject(MoveContentProgressDialogFragment paramMoveContentProgressDialogFragment);

  public abstract void inject(SettingsFragment paramSettingsFragment);

  public abstract void inject(SplashActivity paramSplashActivity);

  public abstract void inject(com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity paramPurpleKioskActivity);

  public abstract void inject(ForceUpdateDialog paramAppUpdateDialogFragment);
  /**
   * Builder for this component; bindActivity returns the builder itself, so the calls chain into
   * build().
   */
  public static abstract interface Builder
  {
    public abstract PurpleActivityComponent build();

    /**
     * Supplies the Activity that this component is built for.
     */
    public abstract Builder bindActivity(Activity paramActivity);
  }
}
