/*
 * Reports that there is not enough storage, showing the needed and free space taken from a
 * NotEnoughFreeSpaceException. The exception and a flag saying whether the problem arose during
 * install travel in the arguments from newInstance to onCreate. The flag then picks either the
 * extraction texts or the download texts, for both the title and the message.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;

public class NotEnoughSpaceDialogFragment extends KioskBaseDialogFragment {
    private static final String ARG_DURING_INSTALL = "ARG_DURING_INSTALL";
    private static final String ARG_EXCEPTION = "ARG_EXCEPTION";
    public static final String TAG = "gf";
    private boolean duringInstall;
    private NotEnoughFreeSpaceException exception;

    public static NotEnoughSpaceDialogFragment newInstance(NotEnoughFreeSpaceException exception, boolean duringInstall) {
        NotEnoughSpaceDialogFragment fragment = new NotEnoughSpaceDialogFragment();
        Bundle args = new Bundle();
        // The exception is stored as a Serializable so that the arguments, and the exception with
        // them, survive fragment recreation.
        args.putSerializable(ARG_EXCEPTION, exception);
        args.putBoolean(ARG_DURING_INSTALL, duringInstall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires the arguments set by newInstance. Both fields are read here, before
        // onCreateDialog uses them.
        this.exception = (NotEnoughFreeSpaceException) args.getSerializable(ARG_EXCEPTION);
        this.duringInstall = args.getBoolean(ARG_DURING_INSTALL);
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NotEnoughFreeSpaceException e = this.exception;
        // Both sizes go through DeviceUtils.formatFileSize and fill the message placeholders,
        // needed space first and free space second.
        String needed = DeviceUtils.formatFileSize(e.getNeededSpace());
        String free = DeviceUtils.formatFileSize(e.getFreeSpace());
        // duringInstall true selects the extraction message; false selects the download message.
        String message = getString(this.duringInstall ? AppResources.string.dialog_extraction_not_enough_space_message : AppResources.string.dialog_download_not_enough_space_message_android, new Object[]{needed, free});
        return new AlertDialog.Builder(getActivity()).setTitle(this.duringInstall ? AppResources.string.dialog_extraction_not_enough_space_title : AppResources.string.dialog_download_not_enough_space_title).setMessage(message).setPositiveButton(AppResources.string.ok, null).create();
    }
}
