/*
 * Runs the deletion of content under a storage path and shows its progress in a dialog that the
 * user cannot cancel. The path comes in through the arguments bundle from newInstance and is read
 * in onCreate. onCreateDialog inflates the layout and keeps the bar and label so onStart can
 * update them. onStart subscribes to the view model's deleteContent stream, runs it on the io
 * scheduler and delivers updates on the main thread; an error or completion dismisses the dialog.
 * onStop clears the subscription, so each restart calls deleteContent again.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.AppResources
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.content.StoragePath
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import mu.KLogging

class DeleteContentProgressDialogFragment : AppBaseDialogFragment() {

    private lateinit var fromStoragePath: StoragePath

    /**
     * Null until onCreateDialog runs, or when the layout has no view with that id; progress
     * updates skip a null view.
     */
    var deleteProgressBar: ProgressBar? = null
    var deleteProgressLabel: TextView? = null

    /**
     * Holds the onStart subscription. clear() in onStop disposes it but keeps the container usable
     * for the next onStart.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Set by performInjection and needed the first time viewModel is read in onStart.
     */
    @Inject
    lateinit var settingsViewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy, so the factory is only used after injection, on first access in onStart.
     */
    private val viewModel: DeleteContentProgressDialogViewModel by lazy {
        ViewModelProviders.of(
            this,
            settingsViewModelFactory
        ).get(DeleteContentProgressDialogViewModel::class.java)
    }

    companion object : KLogging() {

        private const val ARGS_FROM = "from"

        @JvmField
        val TAG: String = DeleteContentProgressDialogFragment::class.java.simpleName

        fun newInstance(fromPath: StoragePath) =
            DeleteContentProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARGS_FROM, fromPath)
                }
            }
    }

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside touches cannot close the dialog mid-deletion. Only the completion
        // and error callbacks call dismiss().
        isCancelable = false
        fromStoragePath = arguments!!.getSerializable(ARGS_FROM) as StoragePath
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(context)
        val view =
            layoutInflater.inflate(AppResources.layout.settings_storage_progress_dialog, null, false)

        val deleteProgressBar = view.findViewById<ProgressBar>(AppResources.id.progress)
        // The bar shows a percentage, so a maximum of 100 matches the value computed in onStart.
        deleteProgressBar?.max = 100
        this.deleteProgressBar = deleteProgressBar

        deleteProgressLabel = view.findViewById(AppResources.id.txt_progress_label)

        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(AppResources.string.settings_dialog_delete_progress_title_android)
        builder.setView(view)
        // Matches isCancelable from onCreate, so the dialog itself also ignores back presses.
        builder.setCancelable(false)
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        subscriptions += viewModel.deleteContent(fromStoragePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ progress ->
                logger.debug { "Progress: $progress" }
                val total = progress.total
                val deleted = progress.deleted
                deleteProgressBar?.apply {
                    isIndeterminate = false
                    // The multiply comes before the divide so integer math keeps precision: 3
                    // deleted of 8 gives 300 / 8 = 37, where 3 / 8 * 100 would give 0.
                    this.progress = 100 * deleted / total
                }
                // The format string receives the raw deleted and total counts, not the percentage.
                deleteProgressLabel?.text = getString(
                    AppResources.string.settings_dialog_delete_progress_message_android,
                    deleted, total
                )
            }, Consumer<Throwable> { error ->
                logger.warn("Error: {}", error, error)
                // After a failure the dialog closes, because cancel is disabled and would give no
                // other way out.
                dismiss()
            }, Action {
                logger.debug { "Deletion complete" }
                dismiss()
            })
    }

    override fun onStop() {
        // Stops the stream when the fragment stops, so updates never reach views that are no
        // longer shown.
        subscriptions.clear()
        super.onStop()
    }
}
