/*
 * Explains that a paid issue cannot be opened, offering a purchase or publication page when
 * options exist and otherwise a plain expiry hint. Unlike the other kiosk dialogs it takes nothing
 * from the injection component: both performInjection overrides are empty. Instead, onCreate pulls
 * its dependencies from the application's KioskContext. The application must implement
 * ContentOpener and return a PurpleKioskContext, otherwise onCreate throws
 * UnsupportedOperationException. newInstance packs the product id, content id and two flags into
 * arguments, and onCreate reads them back before onCreateDialog picks which alert to build.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.kiosk.ContentOpener;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

public class PaidIssueDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "az";
    KioskPurchasesManager kioskManager;
    KioskFragmentFactory issueNavigator;
    KioskConfig purchaseManager;
    /**
     * When true the purchase button starts an in-app purchase; when false it opens the publication
     * fragment.
     */
    private boolean purchaseMode;
    private PurpleKioskContext kioskContext;
    /**
     * Already combined with the config's purchasing switch in onCreate, so onCreateDialog tests
     * only this flag.
     */
    private boolean purchaseOptionsAvailable;
    private String issueProductId;
    private String issueContentId;

    public static PaidIssueDialogFragment newInstance(Issue issue, boolean purchaseMode, boolean purchaseOptionsAvailable) {
        PaidIssueDialogFragment fragment = new PaidIssueDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_ISSUE_PRODUCT_ID", issue.getProductId());
        arguments.putString("ARG_ISSUE_CONTENT_ID", issue.getId());
        arguments.putBoolean("ARG_PURCHASE_MODE", purchaseMode);
        arguments.putBoolean("ARG_PURCHASE_OPTIONS_AVAILABLE", purchaseOptionsAvailable);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; getActivity returns null before attach or after detach.
        Application application = getActivity().getApplication();
        if (application instanceof ContentOpener) {
            KioskContext baseContext = ((ContentOpener) application).getKioskContext();
            if (baseContext instanceof PurpleKioskContext) {
                this.kioskContext = (PurpleKioskContext) baseContext;
                this.kioskManager = this.kioskContext.getKioskPurchasesManager();
                this.issueNavigator = this.kioskContext.getKioskFragmentFactory();
                this.purchaseManager = this.kioskContext.getKioskConfig();
                Bundle args = getArguments();
                this.issueProductId = args.getString("ARG_ISSUE_PRODUCT_ID");
                this.issueContentId = args.getString("ARG_ISSUE_CONTENT_ID");
                this.purchaseMode = args.getBoolean("ARG_PURCHASE_MODE");
                // Example: argument true but purchasing disabled gives false, so the expiry hint
                // is shown instead of purchase options.
                this.purchaseOptionsAvailable = args.getBoolean("ARG_PURCHASE_OPTIONS_AVAILABLE") && this.purchaseManager.isPurchasingEnabled();
                return;
            }
            throw new UnsupportedOperationException("This dialog only works with a PurpleKioskContext");
        }
        throw new UnsupportedOperationException("This dialog only works in a PurpleApplication");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.purchaseOptionsAvailable) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(AppResources.string.dialog_cannot_open_paid_issue_title)
                    .setMessage(AppResources.string.dialog_cannot_open_paid_issue_message)
                    .setPositiveButton(AppResources.string.dialog_cannot_open_paid_issue_purchase, (dialog, button) -> {
                        dialog.dismiss();
                        if (this.purchaseMode) {
                            purchaseIssue();
                        } else {
                            // Navigates using the content id, not the product id that a purchase
                            // would use.
                            this.kioskContext.showFragment(this.issueNavigator.createPublicationFragment(this.issueContentId, false));
                        }
                    })
                    .setNegativeButton(AppResources.string.dialog_cannot_open_paid_issue_cancel, null)
                    .create();
        }
        // Shown when no purchase options apply: a one-button hint with no further action.
        return new AlertDialog.Builder(getActivity()).setTitle(AppResources.string.hint).setMessage(AppResources.string.dialog_read_permission_expired_message).setPositiveButton(AppResources.string.ok, null).create();
    }

    private void purchaseIssue() {
        // Casts the fragment's context to Activity, relying on the host context being one.
        this.kioskManager.startInAppPurchase((Activity) getContext(), this.issueProductId);
    }

    /**
     * Empty so the base onAttach skips component lookup and cannot throw when no component
     * provider exists.
     */
    @Override
    protected void performInjection(Context context) {
    }

    /**
     * Required by the abstract base; never reached, because the Context overload no longer calls
     * it.
     */
    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }
}
