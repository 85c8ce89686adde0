/*
 * An RxJava error consumer that sends each throwable it receives to the PinpointTrackingService
 * logger, along with a message built from that throwable.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

import io.reactivex.functions.Consumer

internal object PinpointErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

    private fun logError(throwable: Throwable) {
        PinpointTrackingService.logger.error(throwable, PinpointThrowableMessage(throwable))
    }
}
