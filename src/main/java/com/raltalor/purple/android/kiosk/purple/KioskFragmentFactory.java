/*
 * Abstract source of the kiosk's screens. PublicationIssuesFragment gets an implementation
 * injected and asks it for the publication fragment it opens after a purchase-screen result.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelInfo;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

public abstract class KioskFragmentFactory {

    public abstract Fragment createDefaultFragment();

    public abstract Fragment createLoginFragment(LoginMode mode);

    /**
     * PublicationIssuesFragment calls this with forceOpen false.
     */
    public abstract Fragment createPublicationFragment(String publicationId, boolean forceOpen);

    public abstract Fragment createIssueFragment(Publication publication, ChannelInfo channels, boolean forceOpen);
}
