/*
 * Builds a log line for tracking an action. It shows the event and its nullable config through
 * their string forms, and a missing config appears as "null".
 */
package com.raltalor.purple.android.app.tracking.pinpoint

import com.raltalor.purple.android.app.tracking.EventConfig
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent

internal class TrackActionMessage(
    private val trackingEvent: TrackActionEvent,
    private val trackingConfig: EventConfig?
) : () -> String {

    override fun invoke(): String {
        return "trackAction[" +
                "trackingEvent=$trackingEvent, " +
                "trackingConfig=$trackingConfig]"
    }
}
