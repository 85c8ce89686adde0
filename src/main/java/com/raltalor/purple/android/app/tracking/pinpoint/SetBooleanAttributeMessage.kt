/*
 * Builds a boolean-attribute log line; for example, key k, name n and true give
 * "setAttribute[key=k, name=n value=true]".
 */
package com.raltalor.purple.android.app.tracking.pinpoint

internal class SetBooleanAttributeMessage(
    private val key: String,
    private val name: String,
    private val value: Boolean
) : () -> String {

    override fun invoke(): String {
        return "setAttribute[" +
                "key=$key, " +
                "name=$name value=$value]"
    }
}
