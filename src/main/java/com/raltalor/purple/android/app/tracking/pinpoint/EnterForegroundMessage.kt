/*
 * A no-argument function that returns fixed log text for the app returning to the foreground.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal object EnterForegroundMessage : () -> String {

    override fun invoke(): String {
        return "Detected application has entered the foreground."
    }
}
