/*
 * Provides kiosk objects tied to one activity. These are a FragmentReplacer built from the
 * activity and fragment manager given at construction, and a PlaceholderDrawableLoader built from
 * a supplied FontLoader.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.kiosk.purple.channels.PlaceholderDrawableLoader;

public class PurpleKioskModule {

	private final FragmentActivity activity;

	private final FragmentManager fragmentManager;

	/**
	 * Initializes a new {@link PurpleKioskModule} with an activity.
	 *
	 * @param activity The {@link FragmentActivity}.
	 */
	public PurpleKioskModule(final FragmentActivity activity, final FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Each call creates a new FragmentReplacer, but all of them share the same activity and
	 * fragment manager references held by this module.
	 */
	public FragmentReplacer provideDialogController() {
		return new FragmentReplacer(activity, fragmentManager);
	}

	public PlaceholderDrawableLoader provideIssueViewModel(FontLoader fontLoader) {
		return new PlaceholderDrawableLoader(fontLoader);
	}

}
