package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementModule;

public abstract interface KioskEntitlementLoginFragmentComponent {
  /**
   * Fills the injectable members of a KioskEntitlementLoginFragment from this component's
   * bindings.
   */
  public abstract void inject(KioskEntitlementLoginFragment kioskEntitlementLoginFragment);
  
  public static abstract interface Builder
  {
    public abstract KioskEntitlementLoginFragmentComponent build();
    
    /**
     * Supplies the KioskEntitlementModule instance that the built component uses.
     */
    public abstract Builder kioskEntitlementModule(KioskEntitlementModule module);
  }
}
