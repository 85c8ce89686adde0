/*
 * Wraps the Uri in a new ActionUrl and passes it to the ActionUrl overload of the handler.
 */
package com.raltalor.purple.android.app;

import android.net.Uri;

public abstract class ActionUrlHandlers {

    public static boolean handleUri(ActionUrlHandler actionUrlHandler, Uri uri) {
        return actionUrlHandler.handleActionUrl(new ActionUrl(uri));
    }
}
