package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginPresenterModule;

public abstract interface KioskEntitlementLoginFragmentComponent {
  /**
   * Fills the injectable members of an EntitlementLoginFragment from this component's
   * bindings.
   */
  public abstract void inject(EntitlementLoginFragment entitlementLoginFragment);
  
  public static abstract interface Builder
  {
    public abstract KioskEntitlementLoginFragmentComponent build();
    
    /**
     * Supplies the LoginPresenterModule instance that the built component uses.
     */
    public abstract Builder loginPresenterModule(LoginPresenterModule module);
  }
}
