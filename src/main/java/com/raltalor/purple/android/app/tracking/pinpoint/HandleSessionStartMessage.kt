/*
 * A no-argument function that returns the fixed log tag for a session start.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal object HandleSessionStartMessage : () -> String {
    override fun invoke(): String {
        return "handleSessionStart"
    }
}
