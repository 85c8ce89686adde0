/*
 * init builds a PinpointManager from the AWS configuration and Cognito credentials, registers any
 * push token and starts observing the process lifecycle. If the build fails, the manager stays
 * null and execute drops each operation, so the service does nothing. Foreground and background
 * move the session only while tracking is on, and the preference hook moves it when the user
 * changes that setting. Each operation is a separate Completable subscription, so calls return at
 * once and their completion order is not guaranteed.
 */
package com.raltalor.purple.android.app.tracking.pinpoint

import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.amazonaws.mobileconnectors.pinpoint.analytics.monetization.CustomMonetizationEventBuilder
import com.raltalor.purple.android.app.ActionUrlManager
import com.raltalor.purple.android.app.SettingsStore
import com.raltalor.purple.android.app.config.AppConfigProvider
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.push.PushManager
import com.raltalor.purple.android.app.tracking.BaseTrackingService
import com.raltalor.purple.android.app.tracking.EventConfig
import com.raltalor.purple.android.app.tracking.TrackingManager
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent
import de.psdev.licensesdialog.model.Notice
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import mu.KLogging

/**
 * Sends actions, purchases, attributes and the push token to AWS Pinpoint, with one session per
 * foreground phase of the app. Calls run on the io scheduler; their errors are only logged.
 */
class PinpointTrackingService(
    application: Application,
    settingsManager: SettingsStore,
    configurationManager: AppConfigProvider,
    actionUrlManager: ActionUrlManager,
    trackingManager: TrackingManager,
    pushManager: PushManager
) : BaseTrackingService(application, settingsManager, configurationManager, actionUrlManager, trackingManager, pushManager),
    LifecycleObserver {

    private val awsConfigProvider = AwsConfigProvider(application)

    /**
     * Null until init succeeds; execute reads it to decide whether anything runs.
     */
    private var pinpointManager: PinpointManager? = null

    override fun init() {
        try {
            val awsConfig = awsConfigProvider()
            val credentialsProvider = CognitoCachingCredentialsProvider(mApplication, awsConfig)
            pinpointManager = PinpointManager(PinpointConfiguration(mApplication, credentialsProvider, awsConfig))
        } catch (exception: Exception) {
            // Returning here skips the push token and the lifecycle observer, so a failed init
            // leaves nothing registered.
            logger.error(exception, PinpointExceptionMessage(exception))
            return
        }
        // Only the token known at init is registered here. It may be null when none has been
        // received yet.
        val token: String? = mPushManager.pushToken
        if (token != null) {
            execute { handlePushTokenChange(it, token) }
        }
        // Adding the observer while the app is already started makes the lifecycle deliver
        // ON_START at once. The first session therefore opens without waiting for the next
        // foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun getName(): String = "Tracking (Pinpoint)"

    override fun getConfigKey(): String = "pinpoint"

    /**
     * Formats as "<version> (<scm version>)" from two string resources.
     */
    override fun getVersionInfo(): String = String.format("%s (%s)",
            mApplication.getString(R.string.tracking_pinpoint_version),
            mApplication.getString(R.string.tracking_pinpoint_scm_version))

    override fun getOpenSourceNotices(): Collection<Notice> = emptyList()

    override fun onTrackingPreferenceChanged(trackingEnabled: Boolean) {
        // Not guarded by isTrackingEnabled, since the new value comes as the argument. Turning
        // tracking off stops the session and submits the events recorded so far.
        if (trackingEnabled) {
            execute { handleSessionStart(it) }
        } else {
            execute { handleSessionStop(it) }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        logger.debug(EnterForegroundMessage)
        // While tracking is off, entering the foreground or background leaves the session
        // untouched.
        if (isTrackingEnabled()) {
            execute { handleSessionStart(it) }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        logger.debug(EnterBackgroundMessage)
        if (isTrackingEnabled()) {
            execute { handleSessionStop(it) }
        }
    }

    override fun trackAction(event: TrackActionEvent, config: EventConfig?) {
        logger.debug(TrackActionMessage(event, config))
        execute { handleActionEvent(it, event, config) }
    }

    override fun trackView(event: TrackViewEvent, config: EventConfig?) {
        // Screen views are not sent to Pinpoint; its sessions cover the app's use.
    }

    override fun trackPurchase(event: TrackPurchaseEvent, config: EventConfig?) {
        logger.debug(TrackPurchaseMessage(event, config))
        execute { handlePurchaseEvent(it, event) }
    }

    override fun setAttribute(key: String, name: String, value: String) {
        logger.debug(SetAttributeMessage(key, name, value))
        execute { handleAttributeChange(it, name, value) }
    }

    override fun setAttribute(key: String, name: String, value: Boolean) {
        logger.debug(SetBooleanAttributeMessage(key, name, value))
        execute { handleAttributeChange(it, name, value.toString()) }
    }

    private fun execute(action: (PinpointManager) -> Unit) {
        // A null manager drops the call silently. Otherwise the captured manager is passed to the
        // action on an io thread, with an empty success callback and errors sent to
        // PinpointErrorHandler.
        val manager = pinpointManager ?: return
        Completable.fromAction { action(manager) }
                .subscribeOn(Schedulers.io())
                .subscribe(Action { }, PinpointErrorHandler)
    }

    private fun handleSessionStart(manager: PinpointManager) {
        logger.debug(HandleSessionStartMessage)
        manager.sessionClient.startSession()
    }

    private fun handleSessionStop(manager: PinpointManager) {
        logger.debug(HandleSessionStopMessage)
        manager.sessionClient.stopSession()
        // Submits the recorded events to Pinpoint right after the session stops.
        manager.analyticsClient.submitEvents()
    }

    /**
     * The event type is the config's "name" template, or else the event's name; the event's
     * parameters become its attributes.
     */
    private fun handleActionEvent(manager: PinpointManager, event: TrackActionEvent, config: EventConfig?) {
        logger.debug(HandleActionEventMessage(event, config))
        val client = manager.analyticsClient
        // Example: a config name "Share {CONTENT_NAME}" with CONTENT_NAME "Cats" gives the type
        // "Share Cats". A missing config or a non-string name falls back to the event's own name
        // before placeholders are filled.
        val template = config?.parameters?.get("name") as? String ?: event.name
        val analyticsEvent = client.createEvent(BaseTrackingService.replacePlaceholders(template, event.parameters))
        // Every event parameter becomes an attribute, whether or not the template used it.
        for ((key, value) in event.parameters) {
            analyticsEvent.addAttribute(key, value)
        }
        client.recordEvent(analyticsEvent)
    }

    private fun handlePurchaseEvent(manager: PinpointManager, event: TrackPurchaseEvent) {
        logger.debug(HandlePurchaseEventMessage(event))
        val client = manager.analyticsClient
        // A null price is sent as 0.0, and each purchase counts as quantity 1.
        client.recordEvent(CustomMonetizationEventBuilder.create(client)
                .withProductId(event.productId)
                .withTransactionId(event.transactionId)
                .withCurrency(event.currencyCode)
                .withItemPrice(event.price ?: 0.0)
                .withQuantity(1.0)
                .build())
    }

    private fun handleAttributeChange(manager: PinpointManager, key: String, value: String) {
        logger.debug(HandleAttributeChangeMessage(key, value))
        // The attribute becomes a one-element list. updateEndpointProfile then sends the changed
        // profile so the attribute reaches the endpoint.
        manager.targetingClient.addAttribute(key, listOf(value))
        manager.targetingClient.updateEndpointProfile()
    }

    private fun handlePushTokenChange(manager: PinpointManager, token: String) {
        logger.debug(HandlePushTokenChangeMessage(token))
        manager.notificationClient.registerDeviceToken(token)
    }

    /**
     * The companion's KLogging provides the logger shared by all instances.
     */
    companion object : KLogging()
}
