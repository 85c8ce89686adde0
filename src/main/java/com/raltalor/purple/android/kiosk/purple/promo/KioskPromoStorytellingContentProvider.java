package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.storytellingengine.android.provider.FileContentProvider;

import java.io.File;

/**
 * File based content provider whose base path is the folder the issue content manager
 * keeps for the given content id and version.
 */
public final class KioskPromoStorytellingContentProvider extends FileContentProvider {

    private final KioskSettings issueContentManager;
    private final String contentId;
    private final int contentVersion;

    public KioskPromoStorytellingContentProvider(KioskSettings issueContentManager, String contentId, int contentVersion) {
        // No fixed path is handed to the base class; getBasePath below supplies it.
        super(null);
        this.issueContentManager = issueContentManager;
        this.contentId = contentId;
        this.contentVersion = contentVersion;
    }

    @Override
    protected File getBasePath() {
        // The manager is asked on every call, so the folder follows whatever directory it
        // currently reports for this id and version.
        return issueContentManager.getContentDirectory(contentId, contentVersion);
    }
}
