package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import io.reactivex.Completable;

/**
 * Grants access to kiosk items from purchases, subscriptions, codes and entitlements.
 */
public interface KioskPurchasesManager {

    /**
     * Rebuilds the grants for the items of the kiosk.
     */
    Completable refresh(Kiosk kiosk);

    boolean hasAccess(ChannelItem product);

    void clearGrants();
}
