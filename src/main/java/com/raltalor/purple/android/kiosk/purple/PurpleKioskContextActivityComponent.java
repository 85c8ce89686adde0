/*
 * Declares the injector for one kiosk activity. It hands out the kiosk configuration and listener,
 * and fills the fields of the kiosk dialogs, fragments and the issue info view. It also returns
 * builders for separate search, channel, promo and login components. An instance comes from the
 * nested Builder, which is given the hosting FragmentActivity and a PurpleKioskModule before
 * build().
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.kiosk.KioskListener;

/**
 * Injects the kiosk screens of one activity (also named IssuePresenter and KioskPurpleComponent by
 * its callers).
 */
public interface PurpleKioskContextActivityComponent {

    KioskConfig getKioskConfig();

    KioskListener getKioskListener();

    void inject(LoadFailedDialogFragment fragment);

    void inject(IssueNotFoundDialogFragment fragment);

    void inject(DeleteIssueDialogFragment fragment);

    void inject(ExternalStorageFoundDialogFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserFragment fragment);

    void inject(NewVersionAvailableDialogFragment fragment);

    void inject(KioskIssueInfoView view);

    void inject(PurpleKioskFragment fragment);

    void inject(PurpleSingleIssueKioskFragment fragment);

    void inject(PublicationIssuesFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewFragment fragment);

    /**
     * Search is not injected directly; callers get a builder for a child component and finish the
     * setup themselves.
     */
    KioskSearchFragmentComponent.Builder searchComponentBuilder();

    void inject(com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragment fragment);

    void inject(PaymentOptionsFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.injection.CodesFragment fragment);

    /**
     * KioskChannelFragment uses this builder, adding a module built around itself before calling
     * build() and inject.
     */
    KioskChannelFragmentComponent.Builder channelComponentBuilder();

    void inject(com.raltalor.purple.android.kiosk.purple.channels.ChannelPagerFragment fragment);

    PromoComponent.Builder promoComponentBuilder();

    void inject(com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment fragment);

    KioskEntitlementLoginFragmentComponent.Builder loginComponentBuilder();

    KioskHtmlEntitlementLoginFragmentComponent.Builder htmlEntitlementLoginComponentBuilder();

    /**
     * Collects the hosting activity and the kiosk module; build() then returns the component
     * declared above.
     */
    interface Builder {

        Builder activity(FragmentActivity activity);

        Builder purpleKioskModule(PurpleKioskModule module);

        PurpleKioskContextActivityComponent build();
    }
}
