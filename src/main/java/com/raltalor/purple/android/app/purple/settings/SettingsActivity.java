/*
 * Hosts the app's settings screen: a toolbar with up navigation above a container holding a
 * SettingsFragment. When the preference library asks to open a nested preference screen, a new
 * SettingsFragment rooted at that screen's key replaces the container and goes on the back stack,
 * so back returns to the parent screen. Other code opens the activity through createStartIntent.
 */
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

public final class SettingsActivity extends PurpleBaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

  public static final Companion Companion = new Companion(null);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When handleInitialOrientation returns true, no layout is set, so onContentChanged does not
    // run and no fragment is added.
    if (handleInitialOrientation()) {
      return;
    }
    setContentView(AppResources.layout.activity_settings);
  }

  @Override
  protected void injectComponent(PurpleActivityComponent component) {
    Intrinsics.checkParameterIsNotNull(component, "component");
    component.inject(this);
  }

  @Override
  public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat,
      PreferenceScreen preferenceScreen) {
    Intrinsics.checkParameterIsNotNull(preferenceFragmentCompat, "preferenceFragmentCompat");
    Intrinsics.checkParameterIsNotNull(preferenceScreen, "preferenceScreen");
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    SettingsFragment fragment = new SettingsFragment();
    Bundle args = new Bundle();
    // PreferenceFragmentCompat reads this argument key to choose its root, so the new fragment
    // shows only the nested screen.
    args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen
        .getKey()
    );
    fragment.setArguments(args);
    transaction.replace(AppResources.id.container_settings, fragment, preferenceScreen.getKey());
    // The screen key names both the fragment tag and the back stack entry.
    transaction.addToBackStack(preferenceScreen.getKey());
    transaction.commit();
    // Returning true tells the preference library that this activity has handled the screen
    // change.
    return true;
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    setActionBarTitle(AppResources.string.settings);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Runs after setContentView. The fragment is added only when the container is empty, so a
    // fragment restored after recreation is not replaced by a new one.
    if (getSupportFragmentManager().findFragmentById(AppResources.id.container_settings) == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(AppResources.id.container_settings, new SettingsFragment())
          .commit();
    }
    // toolbar is a field of the base activity and may be null here.
    Toolbar toolbar = this.toolbar;
    if (toolbar != null) {
      toolbar.setBackgroundColor(DrawableTintHelper.applyAlpha(ContextCompat.getColor(this, AppResources.color
          .app_actionbar_background_color), 1.0f));
    }
  }

  /**
   * Static entry point that forwards to the companion and returns a plain Intent for this activity
   * with no extras.
   */
  public static final Intent createStartIntent(Context context) {
    return Companion.createStartIntent(context);
  }

    public static final class Companion extends KLogging {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final Intent createStartIntent(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return new Intent(context, SettingsActivity.class);
    }
  }
}
