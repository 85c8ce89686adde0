// Stand-in for Romain Guy's ViewServer (com.android.debug.hv, not served): the Hierarchy Viewer
// server; this one keeps no server and serves no window, like the library's release no-op.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ViewServer {

    private static final ViewServer INSTANCE = new ViewServer();

    public static ViewServer get(Context context) {
        return INSTANCE;
    }

    public void addWindow(Activity activity) {
    }

    public void addWindow(View view, String name) {
    }

    public void removeWindow(Activity activity) {
    }

    public void removeWindow(View view) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
