/*
 * Shows a modal progress dialog that cannot be cancelled while content is moved from one storage
 * path to another. newInstance puts both paths into the arguments bundle, onCreate reads them
 * back, and onCreateDialog inflates the progress bar and label. onStart subscribes to the view
 * model's move stream on the IO scheduler and draws each progress item on the main thread. It
 * dismisses the dialog on error or completion, and onStop drops the subscription, so every onStart
 * subscribes afresh.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.AppResources
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.content.StoragePath
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import mu.KLogging
import javax.inject.Inject

class MoveContentProgressDialogFragment : AppBaseDialogFragment() {

    companion object : KLogging() {

        @JvmField
        val TAG: String = MoveContentProgressDialogFragment::class.java.simpleName

        private const val ARGS_FROM = "from"

        private const val ARGS_TO = "to"

        @JvmStatic
        fun newInstance(fromPath: StoragePath, toPath: StoragePath): MoveContentProgressDialogFragment {
            val dialog = MoveContentProgressDialogFragment()

            val args = Bundle()
            // Serializable arguments survive fragment recreation, which is why onCreate reads the
            // paths from here rather than from fields.
            args.putSerializable(ARGS_FROM, fromPath)
            args.putSerializable(ARGS_TO, toPath)
            dialog.arguments = args

            return dialog
        }
    }

    @Inject
    lateinit var settingsViewModelFactory: ViewModelProvider.Factory

    private lateinit var fromStoragePath: StoragePath

    private lateinit var toStoragePath: StoragePath

    /**
     * Lazy so the factory is only touched after performInjection has filled it; ViewModelProviders
     * scoped to this fragment returns the same view model across configuration changes.
     */
    private val viewModel: MoveContentProgressDialogViewModel by lazy {
        ViewModelProviders.of(this, settingsViewModelFactory)[MoveContentProgressDialogViewModel::class.java]
    }

    private val subscriptions = CompositeDisposable()

    var moveProgressBar: ProgressBar? = null

    var moveProgressLabel: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with builder.setCancelable(false), back presses and outside taps cannot close
        // the dialog; only the stream's error or completion handlers dismiss it.
        isCancelable = false
        fromStoragePath = arguments!!.getSerializable(
            ARGS_FROM
        ) as StoragePath
        toStoragePath = arguments!!.getSerializable(
            ARGS_TO
        ) as StoragePath
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(context)
        val dialogView = layoutInflater.inflate(
            AppResources.layout.settings_storage_progress_dialog,
            null,
            false
        )
        moveProgressBar = dialogView.findViewById<ProgressBar>(AppResources.id.progress)
        // The bar works in percent, so the percentage set in onStart always fits this range.
        moveProgressBar?.max = 100
        moveProgressLabel = dialogView.findViewById<TextView>(AppResources.id.txt_progress_label)
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(AppResources.string.settings_dialog_move_progress_title_android)
        builder.setView(dialogView)
        builder.setCancelable(false)
        return builder.create()
    }

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onStart() {
        super.onStart()
        subscriptions.add(
            viewModel
                .moveContent(fromStoragePath, toStoragePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // INVISIBLE hides the label but keeps its space, so switching between
                    // indeterminate and counted progress does not resize the dialog.
                    if (it.isIndeterminate) {
                        moveProgressBar?.progress = 0
                        moveProgressBar?.isIndeterminate = true
                        moveProgressLabel?.visibility = View.INVISIBLE
                    } else {
                        logger.debug { "Progress: $it" }
                        val amount = it.amount
                        val current = it.current
                        // Multiplying before dividing keeps integer precision, e.g. current 3 of
                        // amount 8 gives 300 / 8 = 37, while 3 / 8 * 100 would give 0.
                        moveProgressBar?.isIndeterminate = false
                        // progress bar works in percent
                        moveProgressBar?.progress = current * 100 / amount
                        moveProgressLabel?.visibility = View.VISIBLE
                        // The label shows the raw counts, e.g. 3 and 8, as format arguments,
                        // beside the percentage shown by the bar.
                        moveProgressLabel?.text = getString(
                            AppResources.string.settings_dialog_move_progress_message_android, current, amount
                        )
                    }
                }, {
                    // A failed move logs the cause and closes the dialog, so it never stays stuck
                    // open.
                    logger.error(it) { "Error: ${it.message}" }
                    dismiss()
                }, {
                    logger.debug { "Move complete" }
                    dismiss()
                })
        )
    }

    override fun onStop() {
        // clear disposes the current subscription but keeps the container usable, so the next
        // onStart can add a new one.
        subscriptions.clear()
        super.onStop()
    }
}
