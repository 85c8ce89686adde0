/*
 * Declares an injector for KioskChannelFragment, with a Builder that takes a
 * KioskChannelFragmentModule and then builds the component.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.channels.KioskChannelFragment;
import com.raltalor.purple.android.kiosk.purple.channels.KioskChannelFragmentModule;

public abstract interface KioskChannelFragmentComponent {
  public abstract void inject(KioskChannelFragment kioskChannelFragment);
  
  public static abstract interface Builder
  {
    public abstract KioskChannelFragmentComponent build();
    
    public abstract Builder kioskChannelFragmentModule(KioskChannelFragmentModule module);
  }
}
