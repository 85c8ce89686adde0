package com.raltalor.purple.android.app;

import android.content.Intent;

/**
 * Receives the result intent of a screen it started.
 */
public interface ResultHandler {

    void handleResult(Intent result);
}
