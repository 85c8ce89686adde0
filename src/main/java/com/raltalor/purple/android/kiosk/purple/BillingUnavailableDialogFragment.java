/*
 * Shows an informational alert telling the user that billing is unavailable, with a single OK
 * button that only closes it. Instances come from the static newInstance, which forwards to the
 * Companion factory, and that factory attaches an empty argument Bundle. Neither injection
 * overload does anything, so the dialog depends only on static resources. The view cache is
 * emptied whenever the view is destroyed.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

import java.util.HashMap;

import mu.KLogging;

public final class BillingUnavailableDialogFragment extends KioskBaseDialogFragment {
    public static final String TAG;
    public static final Companion Companion;
    private HashMap _$_findViewCache;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppResources.string.hint);
        builder.setMessage(AppResources.string.dialog_billing_unavailable_message_android);
        // A null listener is enough here because AlertDialog dismisses itself when one of its
        // buttons is pressed.
        builder.setPositiveButton(AppResources.string.ok, null);
        AlertDialog dialog = builder.create();
        return (Dialog) dialog;
    }

    @Override
    protected void performInjection(Context context) {
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the superclass teardown, so no cached entries outlive the
        // destroyed view. A null cache is simply skipped.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    public static final BillingUnavailableDialogFragment newInstance() {
        return Companion.newInstance();
    }

    /**
     * Companion extends KLogging from the mu logging library, so it carries a logger. It also
     * holds the factory that the static newInstance forwards to.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public final BillingUnavailableDialogFragment newInstance() {
            BillingUnavailableDialogFragment fragment = new BillingUnavailableDialogFragment();
            // Empty arguments still make getArguments() non-null for any code that reads it.
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    static {
        TAG = "f";
        Companion = new Companion();
    }
}
