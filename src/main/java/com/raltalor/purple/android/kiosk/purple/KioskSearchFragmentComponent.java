/*
 * Dependency-injection component that fills a KioskSearchFragment, with a builder taking the
 * current issue id and search phrase.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment;

public abstract interface KioskSearchFragmentComponent {
  public abstract void inject(KioskSearchFragment kioskSearchFragment);

  /**
   * Both bind calls supply values before build creates the component.
   */
  public static abstract interface Builder {
    public abstract Builder bindCurrentIssueId(String currentIssueId);

    public abstract Builder bindSearchPhrase(String searchPhrase);

    public abstract KioskSearchFragmentComponent build();
  }
}
