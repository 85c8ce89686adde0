/*
 * Calls the two-argument handleActionUrl with an immutable empty map, so a bare URL never passes
 * null parameters.
 */
package com.raltalor.purple.android.app;

import java.util.Collections;

public abstract class ActionUrlManagers {

    public static boolean handleUrl(ActionUrlManager actionUrlManager, String url) {
        return actionUrlManager.handleActionUrl(url, Collections.<String, String>emptyMap());
    }
}
