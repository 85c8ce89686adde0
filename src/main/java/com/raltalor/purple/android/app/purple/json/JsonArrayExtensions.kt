/*
 * Exposes a JSONArray as a lazy sequence of its elements read by index.
 */
package com.raltalor.purple.android.app.purple.json

import org.json.JSONArray

internal fun JSONArray.asSequence(): Sequence<String> {
    return Sequence {
        object : Iterator<String> {
            private val iterator = (0 until length()).iterator()

            override fun hasNext(): Boolean {
                return iterator.hasNext()
            }

            override fun next(): String {
                // Each element must be a String, otherwise the cast throws.
                return get(iterator.nextInt()) as String
            }
        }
    }
}
