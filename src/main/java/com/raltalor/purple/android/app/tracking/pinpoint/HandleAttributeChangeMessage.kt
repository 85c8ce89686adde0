/*
 * Builds a log line for an attribute change; a null value prints as "null".
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal class HandleAttributeChangeMessage(
    private val key: String,
    private val value: String?
) : () -> String {

    override fun invoke(): String {
        return "handleAttributeChange[" +
                "key=$key, " +
                "value=$value]"
    }
}
