/*
 * Asks the user to confirm deleting the content at a storage path and, on confirmation, opens the
 * progress dialog that carries out the deletion. newInstance puts the path into the arguments
 * bundle, and onCreate reads it back before the dialog is built. The positive button passes the
 * same path to a new DeleteContentProgressDialogFragment through DialogFragmentUtils.showDialog,
 * then closes this dialog.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.AppResources
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.commons.util.DialogFragmentUtils
import com.raltalor.purple.android.content.StoragePath
import mu.KLogging

class DeleteContentDialogFragment : AppBaseDialogFragment() {

    /**
     * Set in onCreate from the arguments and read only when the delete button is clicked, which
     * happens after onCreate.
     */
    lateinit var fromStoragePath: StoragePath

    companion object : KLogging() {

        const val ARGS_FROM = "from"

        @JvmField
        val TAG: String = DeleteContentDialogFragment::class.java.simpleName

        /**
         * Going through the arguments bundle lets the framework restore the path when it recreates
         * the fragment; a plain constructor field would be lost.
         */
        fun newInstance(fromPath: StoragePath) =
            DeleteContentDialogFragment().apply {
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
        // The !! throws if the fragment was created without newInstance and so has no arguments.
        fromStoragePath = arguments!!.getSerializable(ARGS_FROM) as StoragePath
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(
            context!!, AppResources.style.AlertDialogFragmentTheme
        )
        builder.setTitle(AppResources.string.settings_dialog_delete_title_android)
        builder.setMessage(AppResources.string.settings_dialog_delete_message_android)
        // A null listener gives no extra action, so cancel only closes the dialog.
        builder.setNegativeButton(AppResources.string.settings_dialog_delete_cancel_android, null)
        builder.setPositiveButton(
            AppResources.string.settings_dialog_delete_delete_android,
            DialogInterface.OnClickListener { dialog, _ ->
                val activity = activity
                // The activity is null once the fragment is detached, and then no progress dialog
                // is shown.
                if (activity != null) {
                    DialogFragmentUtils.showDialog(
                        activity.supportFragmentManager,
                        DeleteContentProgressDialogFragment.TAG,
                        object : DialogFragmentUtils.DialogFragmentProvider {

                            // Each call builds a new progress fragment for the same path chosen in
                            // this dialog.
                            override fun newFragment(): DialogFragment =
                                    DeleteContentProgressDialogFragment.newInstance(fromStoragePath)
                        }
                    )
                    dialog.dismiss()
                }
            }
        )
        return builder.create()
    }
}
