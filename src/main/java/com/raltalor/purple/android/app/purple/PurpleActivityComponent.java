package com.raltalor.purple.android.app.purple;

import android.app.Activity;

import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteBookmarkDialogFragment;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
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

@kotlin.Metadata(d1 = "\0\u00a8\u0001\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u00016J\b\u0010\u0002\u001a\u00020\u0003H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u0007H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\b\u001a\u00020\tH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\n\u001a\u00020\u000bH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\f\u001a\u00020\rH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u000e\u001a\u00020\u000fH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0010\u001a\u00020\u0011H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0012\u001a\u00020\u0013H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0014\u001a\u00020\u0015H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0016\u001a\u00020\u0017H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0018\u001a\u00020\u0019H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u001a\u001a\u00020\u001bH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u001c\u001a\u00020\u001dH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u001e\u001a\u00020\u001fH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010 \u001a\u00020!H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\"\u001a\u00020#H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010$\u001a\u00020%H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010&\u001a\u00020'H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010(\u001a\u00020)H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010*\u001a\u00020+H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010,\u001a\u00020-H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010.\u001a\u00020/H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u00100\u001a\u000201H&J\b\u00102\u001a\u000203H&J\b\u00104\u001a\u000205H&\u00a8\u00067", d2 = {"Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent;",
        "", "composerConnectActivityComponentBuilder",
        "Lcom/raltalor/purple/android/app/purple/ComposerConnectActivityComponent$Builder;", "inject", "",
        "dynamicMenuContentFragment", "Lcom/raltalor/purple/android/app/purple/DynamicMenuContentFragment;",
        "inAppBrowserActivity", "Lcom/raltalor/purple/android/app/purple/InAppBrowserActivity;", "routingActivity",
        "Lcom/raltalor/purple/android/app/purple/RoutingActivity;", "webFragment",
        "Lcom/raltalor/purple/android/app/purple/WebFragment;", "appInfoActivity",
        "Lcom/raltalor/purple/android/app/purple/about/AppInfoActivity;", "bookmarksFragment",
        "Lcom/raltalor/purple/android/app/purple/bookmarks/BookmarksFragment;", "deleteBookmarkDialogFragment",
        "Lcom/raltalor/purple/android/app/purple/bookmarks/DeleteBookmarkDialogFragment;",
        "downloadProgressDialogFragment",
        "Lcom/raltalor/purple/android/app/purple/connect/DownloadProgressDialogFragment;", "appMenuFragment",
        "Lcom/raltalor/purple/android/app/purple/menu/AppMenuFragment;", "htmlOnboardingFragment",
        "Lcom/raltalor/purple/android/app/purple/onboarding/HtmlOnboardingFragment;", "deleteContentDialogFragment",
        "Lcom/raltalor/purple/android/app/purple/settings/DeleteContentDialogFragment;", "deleteContentPreference",
        "Lcom/raltalor/purple/android/app/purple/settings/DeleteContentPreference;",
        "deleteContentProgressDialogFragment",
        "Lcom/raltalor/purple/android/app/purple/settings/DeleteContentProgressDialogFragment;",
        "moveContentDialogFragment", "Lcom/raltalor/purple/android/app/purple/settings/MoveContentDialogFragment;",
        "moveContentPreference", "Lcom/raltalor/purple/android/app/purple/settings/MoveContentPreference;",
        "moveContentProgressDialogFragment",
        "Lcom/raltalor/purple/android/app/purple/settings/MoveContentProgressDialogFragment;", "settingsActivity",
        "Lcom/raltalor/purple/android/app/purple/settings/SettingsActivity;", "settingsFragment",
        "Lcom/raltalor/purple/android/app/purple/settings/SettingsFragment;", "storagePreference",
        "Lcom/raltalor/purple/android/app/purple/settings/StoragePreference;", "trackingPreference",
        "Lcom/raltalor/purple/android/app/purple/settings/TrackingPreference;", "splashActivity",
        "Lcom/raltalor/purple/android/app/purple/splash/SplashActivity;", "appUpdateDialogFragment",
        "Lcom/raltalor/purple/android/app/purple/status/AppUpdateDialogFragment;", "kioskActivityComponentBuilder",
        "Lcom/raltalor/purple/android/app/purple/PurpleKioskActivityComponent$Builder;",
        "presenterActivityComponentBuilder",
        "Lcom/raltalor/purple/android/app/purple/PurplePresenterActivityComponent$Builder;", "Builder",
        "app-purple_release"})
public abstract interface PurpleActivityComponent
{
  public abstract ComposerConnectActivityComponent.Builder composerConnectActivityComponentBuilder();

  public abstract PurpleKioskActivityComponent.Builder kioskActivityComponentBuilder();

  public abstract PurplePresenterActivityComponent.Builder presenterActivityComponentBuilder();

  public abstract void inject(InAppBrowserActivity paramInAppBrowserActivity);

  public abstract void inject(RoutingActivity paramRoutingActivity);

  public abstract void inject(AppInfoActivity paramAppInfoActivity);

  public abstract void inject(WebFragment paramWebFragment);

  public abstract void inject(BookmarksFragment paramBookmarksFragment);

  public abstract void inject(DeleteBookmarkDialogFragment paramDeleteBookmarkDialogFragment);

  public abstract void inject(DownloadProgressDialogFragment paramDownloadProgressDialogFragment);

  public abstract void inject(DynamicMenuContentFragment paramDynamicMenuContentFragment);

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

  public abstract void inject(ForceUpdateDialog paramAppUpdateDialogFragment);

  @kotlin.Metadata(d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bg\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00002\u0006\u0010\u0003\u001a\u00020\u0004H'J\b\u0010\u0005\u001a\u00020\u0006H&\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent$Builder;",
          "", "bindActivity", "activity", "Landroid/app/Activity;", "build",
          "Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent;", "app-purple_release"})
  public static abstract interface Builder
  {
    public abstract PurpleActivityComponent build();

    public abstract Builder bindActivity(Activity paramActivity);
  }
}
