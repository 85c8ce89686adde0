/*
 * Formats a log line about handling a purchase event. The text, including the event's string form,
 * is built only when the function is invoked.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent

internal class HandlePurchaseEventMessage(
    private val purchaseEvent: TrackPurchaseEvent
) : () -> String {

    override fun invoke(): String {
        return "handlePurchaseEvent[" +
                "purchaseEvent=$purchaseEvent]"
    }
}
