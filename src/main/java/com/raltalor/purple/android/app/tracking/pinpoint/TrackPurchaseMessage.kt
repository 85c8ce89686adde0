/*
 * Builds a log line for tracking a purchase. It shows the purchase event and its nullable config
 * in their string forms, with a missing config printed as "null".
 */
package com.raltalor.purple.android.app.tracking.pinpoint

import com.raltalor.purple.android.app.tracking.EventConfig
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent

internal class TrackPurchaseMessage(
    private val purchaseEvent: TrackPurchaseEvent,
    private val purchaseConfig: EventConfig?
) : () -> String {

    override fun invoke(): String {
        return "trackPurchase[" +
                "purchaseEvent=$purchaseEvent, " +
                "purchaseConfig=$purchaseConfig]"
    }
}
