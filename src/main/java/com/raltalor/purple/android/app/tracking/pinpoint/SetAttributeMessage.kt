/*
 * Builds a log line for setting a string attribute, listing key, name and value in that order.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal class SetAttributeMessage(
    private val key: String,
    private val name: String,
    private val value: String
) : () -> String {

    override fun invoke(): String {
        return "setAttribute[" +
                "key=$key, " +
                "name=$name, " +
                "value=$value]"
    }
}
