package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelInfo;
import com.raltalor.purple.android.kiosk.purple.channels.KioskChannelFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragment;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

/**
 * The purple kiosk's fragments: the payment options by default, the native or (custom UI) HTML
 * login, an issue's purchase screen and a channel's article grid.
 */
final class PurpleKioskFragmentFactory extends KioskFragmentFactory {

    private final PurpleKioskContext kioskContext;

    PurpleKioskFragmentFactory(PurpleKioskContext kioskContext) {
        this.kioskContext = kioskContext;
    }

    @Override
    public Fragment createDefaultFragment() {
        return PaymentOptionsFragment.newInstance();
    }

    @Override
    public Fragment createLoginFragment(LoginMode mode) {
        return kioskContext.getKioskConfig().isEntitlementCustomUiEnabled()
                ? HtmlEntitlementLoginFragment.newInstance(mode) : EntitlementLoginFragment.newInstance(mode);
    }

    /** forceOpen hides the issue's own purchase button and leaves the subscription offers. */
    @Override
    public Fragment createPublicationFragment(String issueId, boolean forceOpen) {
        return PurchaseIssueFragment.newInstance(issueId, forceOpen);
    }

    @Override
    public Fragment createIssueFragment(Publication publication, ChannelInfo channels, boolean first) {
        return KioskChannelFragment.newInstance(publication.getId(), first);
    }
}
