/*
 * Builds the parts of a feedback mail as cold observables: recipients read from a JSON file
 * through the font loader, a subject formatted with the app name, and a body footer with app
 * version, device and device id. Each getter returns a new Observable, and its work runs only when
 * subscribed, once per subscription.
 */
package com.raltalor.purple.android.app.purple.json

import android.app.Application
import android.os.Build
import com.raltalor.purple.android.app.AppHelper
import com.raltalor.purple.android.app.FontLoader
import com.raltalor.purple.android.app.actions.ActionSettings
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.tracking.TrackingManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.presenter.Presenter2
import io.reactivex.Observable
import org.json.JSONObject

class EmailRecipients(val to: List<String>, val cc: List<String>, val bcc: List<String>)

class FeedbackConfig(val emailRecipients: EmailRecipients)

/** The feedback mail: recipients from feedback.json of the app resources, subject and body from the app and the device. */
class MainModule(
    private val application: Application,
    private val fontLoader: FontLoader,
    private val appHelper: AppHelper,
    kioskContext: KioskContext,
    presenter: Presenter2,
    trackingManager: TrackingManager,
    actionSettings: ActionSettings
) {

    /**
     * Any exception from reading or parsing the file arrives as onError rather than being thrown
     * at the call site.
     */
    val feedbackConfig: Observable<FeedbackConfig>
        get() = Observable.fromCallable {
            val json = JSONObject(fontLoader.getFontFile("feedback.json").readText())
            // A key that is missing or not an array gives an empty list, so to, cc and bcc are
            // each optional in the file.
            fun recipients(name: String) = json.optJSONArray(name)?.asSequence()?.toList() ?: emptyList()
            FeedbackConfig(EmailRecipients(recipients("to"), recipients("cc"), recipients("bcc")))
        }

    val feedbackSubject: Observable<String>
        get() = Observable.fromCallable { application.getString(R.string.send_feedback_subject, application.getString(R.string.app_name)) }

    val feedbackBody: Observable<String>
        get() = Observable.fromCallable {
            "\n\n--\n${application.getString(R.string.app_name)} ${application.getString(R.string.app_version)}\n" +
                "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}\n${appHelper.deviceId}"
        }
}
