package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;

import kotlin.Metadata;

@Metadata(
    d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u0001\u0006J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0007"},
    d2 = {"Lcom/raltalor/purple/android/kiosk/purple/KioskHtmlEntitlementLoginFragmentComponent;", "", "inject", "", "htmlEntitlementLoginFragment", "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragment;", "Builder", "app-purple_release"}
)
public abstract interface KioskHtmlEntitlementLoginFragmentComponent {
  public abstract void inject(HtmlEntitlementLoginFragment htmlEntitlementLoginFragment);

  @Metadata(
      d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\bg\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00002\u0006\u0010\u0003\u001a\u00020\u0004H'J\b\u0010\u0005\u001a\u00020\u0006H&J\u0010\u0010\u0007\u001a\u00020\u00002\u0006\u0010\b\u001a\u00020\tH'\u00a8\u0006\n"},
      d2 = {"Lcom/raltalor/purple/android/kiosk/purple/KioskHtmlEntitlementLoginFragmentComponent$Builder;", "", "bindLoginMode", "loginMode", "Lcom/raltalor/purple/android/kiosk/entitlement/LoginMode;", "build", "Lcom/raltalor/purple/android/kiosk/purple/KioskHtmlEntitlementLoginFragmentComponent;", "kioskHtmlEntitlementFragment", "htmlEntitlementLoginFragment", "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragment;", "app-purple_release"}
  )
  public static abstract interface Builder {
    public abstract Builder kioskHtmlEntitlementFragment(HtmlEntitlementLoginFragment htmlEntitlementLoginFragment);

    public abstract Builder bindLoginMode(LoginMode loginMode);

    public abstract KioskHtmlEntitlementLoginFragmentComponent build();
  }
}
