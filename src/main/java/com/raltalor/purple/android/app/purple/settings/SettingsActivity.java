package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogging;

@Metadata(a = "\0:\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00122\u00020\u00012\u00020\u0002:\u0001\u0012B\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\u0004\u001a\u00020\u0005H\u0016J\u0012\u0010\u0006\u001a\u00020\u00052\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0016J\u0018\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000eH\u0016J\u0010\u0010\u000f\u001a\u00020\u00052\u0006\u0010\u0010\u001a\u00020\u0011H\u0014\u00a8\u0006\u0013", b = {"Lcom/raltalor/purple/android/app/purple/settings/SettingsActivity;", "Lcom/raltalor/purple/android/app/purple/PurpleBaseActivity;", "Landroid/support/v7/preference/PreferenceFragmentCompat$OnPreferenceStartScreenCallback;", "()V", "onContentChanged", "", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onPreferenceStartScreen", "", "preferenceFragmentCompat", "Landroid/support/v7/preference/PreferenceFragmentCompat;", "preferenceScreen", "Landroid/support/v7/preference/PreferenceScreen;", "performInjection", "component", "Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent;", "Companion", "app-purple_release"})
public final class SettingsActivity extends PurpleBaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

  public static final Companion Companion = new Companion(null);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (handleInitialOrientation()) {
      return;
    }
    setContentView(AppResources.layout.activity_settings);
  }

  @Override
  protected void performInjection(PurpleActivityComponent component) {
    Intrinsics.b(component, "component");
    component.inject(this);
  }

  @Override
  public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat,
      PreferenceScreen preferenceScreen) {
    Intrinsics.b(preferenceFragmentCompat, "preferenceFragmentCompat");
    Intrinsics.b(preferenceScreen, "preferenceScreen");
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    SettingsFragment fragment = new SettingsFragment();
    Bundle args = new Bundle();
    args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen
        .C()
    );
    fragment.setArguments(args);
    transaction.replace(AppResources.id.container_settings, fragment, preferenceScreen.C());
    transaction.addToBackStack(preferenceScreen.C());
    transaction.commit();
    return true;
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    setActionBarTitle(AppResources.string.settings);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.a(true);
    }
    if (getSupportFragmentManager().findFragmentById(AppResources.id.container_settings) == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(AppResources.id.container_settings, new SettingsFragment())
          .commit();
    }
    Toolbar toolbar = this.toolbar;
    if (toolbar != null) {
      toolbar.setBackgroundColor(DrawableTintHelper.applyAlpha(ContextCompat.getColor(this, AppResources.color
          .app_actionbar_background_color), 1.0f));
    }
  }

  public static final Intent createStartIntent(Context context) {
    return Companion.createStartIntent(context);
  }

  @Metadata(a = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007", b = {"Lcom/raltalor/purple/android/app/purple/settings/SettingsActivity$Companion;", "Lmu/KLogging;", "()V", "createStartIntent", "Landroid/content/Intent;", "context", "Landroid/content/Context;", "app-purple_release"})
  public static final class Companion extends KLogging {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final Intent createStartIntent(Context context) {
      Intrinsics.b(context, "context");
      return new Intent(context, SettingsActivity.class);
    }
  }
}
