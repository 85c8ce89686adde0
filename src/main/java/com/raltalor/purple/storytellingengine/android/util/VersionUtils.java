package com.raltalor.purple.storytellingengine.android.util;

import com.raltalor.purple.storytellingengine.android.widget.BaseFrameModel;
import com.raltalor.purple.storytellingengine.android.widget.Version;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;

/** The authoring SDK version of a widget. */
public final class VersionUtils {

    /** Widgets that name no version were made before versions were recorded. */
    private static final String UNKNOWN_VERSION = "0.0.0";

    private VersionUtils() {
    }

    public static Version getSdkVersion(WidgetModel model) {
        String version = model instanceof BaseFrameModel ? ((BaseFrameModel) model).getSdkVersion() : null;
        return new Version(version != null && version.matches("\\d+(\\.\\d+)*") ? version : UNKNOWN_VERSION);
    }
}
