/*
 * Builds error log text from a throwable's message, which may print as "null".
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal class PinpointThrowableMessage(
    private val throwable: Throwable
) : () -> String {

    override fun invoke(): String {
        return "Error during pinpoint event: ${throwable.message}"
    }
}
