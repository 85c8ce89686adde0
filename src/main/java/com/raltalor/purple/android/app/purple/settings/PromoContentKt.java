/*
 * Tells whether a content package is promo content by comparing its URL with the URL built from
 * "Kiosk" and "promoContent"; a null package fails the argument check.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;

import kotlin.jvm.internal.Intrinsics;

public final class PromoContentKt {

  public static final boolean isPromoContent(ContentPackage $receiver) {
    Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
    return Intrinsics.areEqual($receiver.getUrl(), IssueUrlUtils.buildUrl("Kiosk", "promoContent"));
  }
}
