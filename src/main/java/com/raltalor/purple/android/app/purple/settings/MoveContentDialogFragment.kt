/*
 * Shows a confirmation dialog for moving content from one storage path to another. newInstance
 * stores both paths as serializable arguments, and onCreate reads them back into the lateinit
 * fields, so the fragment must be built through newInstance. Confirming opens a progress dialog
 * fragment with the same two paths and then dismisses this one; cancelling only closes it.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.AppResources
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.commons.util.DialogFragmentUtils
import com.raltalor.purple.android.content.StoragePath
import mu.KLogging

class MoveContentDialogFragment : AppBaseDialogFragment() {

    companion object : KLogging() {

        @JvmField
        val TAG: String = MoveContentDialogFragment::class.java.simpleName

        const val ARGS_FROM = "from"
        const val ARGS_TO = "to"

        @JvmStatic
        fun newInstance(fromPath: StoragePath, toPath: StoragePath): MoveContentDialogFragment {
            val args = Bundle()
            val f = MoveContentDialogFragment()
            args.putSerializable(ARGS_FROM, fromPath)
            args.putSerializable(ARGS_TO, toPath)
            f.arguments = args
            return f
        }
    }

    /**
     * Assigned in onCreate; reading either path before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fromStoragePath: StoragePath
    lateinit var toStoragePath: StoragePath

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments are absent, and the cast fails if the stored value is missing or
        // not a StoragePath.
        fromStoragePath = arguments!!.getSerializable(ARGS_FROM) as StoragePath
        toStoragePath = arguments!!.getSerializable(ARGS_TO) as StoragePath
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the fragment to be attached, otherwise context!! throws.
        val builder = AlertDialog.Builder(context!!, AppResources.style.AlertDialogFragmentTheme)
        builder.setTitle(AppResources.string.settings_dialog_move_title_android)
        builder.setMessage(AppResources.string.settings_dialog_move_message_android)
        // A null listener means the button only closes the dialog.
        builder.setNegativeButton(AppResources.string.settings_dialog_move_cancel_android, null)
        builder.setPositiveButton(AppResources.string.settings_dialog_move_move_android,
            DialogInterface.OnClickListener { dialog, _ ->
                // Hand over to the progress dialog that performs the actual move
                activity?.let {
                    // Runs only while an activity is present; otherwise the click opens nothing
                    // and this dialog stays open.
                    DialogFragmentUtils.showDialog(it.supportFragmentManager, MoveContentProgressDialogFragment.TAG, object :
                        DialogFragmentUtils.DialogFragmentProvider {
                        override fun newFragment(): MoveContentProgressDialogFragment {
                            return MoveContentProgressDialogFragment.newInstance(fromStoragePath, toStoragePath)
                        }
                    })
                    dialog.dismiss()
                }
            })
        return builder.create()
    }
}
