package com.raltalor.purple.android.app;

import android.content.Intent;

/**
 * A fragment that takes the new intents of its activity.
 */
public interface OnNewIntentHandler {

    void onNewIntent(Intent intent);
}
