/*
 * Listens for purchase manager events, and once subscriptions are verified it logs that purchases
 * were restored and emits the shared RefreshEvent. Every other event keeps the adapter's
 * behaviour.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskPurchasesManagerListenerAdapter;

import io.reactivex.FlowableEmitter;

public final class PurchasesRestoredListener extends KioskPurchasesManagerListenerAdapter {
    final FlowableEmitter emitter;

    PurchasesRestoredListener(FlowableEmitter flowableEmitter) {
        this.emitter = flowableEmitter;
    }

    @Override
    public void onSubscriptionsVerified() {
        KioskFragmentViewModel.Companion.getLogger().debug(PurchasesRestoredLogMessage.INSTANCE);
        this.emitter.onNext(KioskFragmentViewModel.RefreshEvent.INSTANCE);
    }
}
