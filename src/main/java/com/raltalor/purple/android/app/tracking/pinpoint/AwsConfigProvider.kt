/*
 * Supplies the app's AWS configuration, built from the Application context; each call constructs a
 * new AWSConfiguration instance.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

import android.app.Application
import com.amazonaws.mobile.config.AWSConfiguration

internal class AwsConfigProvider(
    private val application: Application
) : () -> AWSConfiguration {

    override fun invoke(): AWSConfiguration {
        return AWSConfiguration(application)
    }
}
