/*
 * Builds a log line for a push token change that shows the whole token.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal class HandlePushTokenChangeMessage(
    private val token: String
) : () -> String {

    override fun invoke(): String {
        return "handlePushTokenChange[" +
                "token=$token]"
    }
}
