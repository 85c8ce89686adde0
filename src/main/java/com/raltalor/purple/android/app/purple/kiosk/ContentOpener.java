package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Activity;
import android.os.Bundle;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * The application as the kiosk screens see it: its kiosk context, and opening content in the
 * reader from an activity.
 */
public interface ContentOpener {

    KioskContext getKioskContext();

    void openContent(Activity activity, String contentId, Integer pageId, String anchorName, Bundle extras, TransitionType transitionType);
}
