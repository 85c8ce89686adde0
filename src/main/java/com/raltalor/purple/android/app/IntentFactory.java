/*
 * Produces an Intent on demand through one no-argument method.
 */
package com.raltalor.purple.android.app;

import android.content.Intent;

public interface IntentFactory {
    Intent createIntent();
}
