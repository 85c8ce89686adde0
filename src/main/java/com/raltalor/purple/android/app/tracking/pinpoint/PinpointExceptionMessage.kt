/*
 * Builds error log text from an exception's message, which may print as "null".
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal class PinpointExceptionMessage(
    private val exception: Exception
) : () -> String {

    override fun invoke(): String {
        return "Error during pinpoint event: ${exception.message}"
    }
}
