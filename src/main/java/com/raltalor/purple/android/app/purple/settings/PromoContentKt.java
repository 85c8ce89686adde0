package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(a = "\0\f\n\0\n\u0002\u0010\u000b\n\u0002\u0018\u0002\n\0\u001a\n\u0010\0\u001a\u00020\u0001*\u00020\u0002\u00a8\u0006\u0003", b = {"isPromoContent", "", "Lcom/raltalor/purple/android/content/ContentPackage;", "app-purple_release"})
public final class PromoContentKt {

  public static final boolean isPromoContent(ContentPackage $receiver) {
    Intrinsics.b($receiver, "$receiver");
    return Intrinsics.areEqual($receiver.getUrl(), IssueUrlUtils.buildUrl("Kiosk", "promoContent"));
  }
}
