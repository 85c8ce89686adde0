/*
 * Lets an Action start an Intent and get the Context it needs to build one.
 */
package com.raltalor.purple.android.kiosk.purple.action;

import android.content.Context;
import android.content.Intent;

public interface IntentLauncher {
    void startActivity2(Intent intent);

    Context getContext();
}
