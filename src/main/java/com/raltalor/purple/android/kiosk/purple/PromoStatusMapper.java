/*
 * Maps a Kiosk to a PromoStatus holding its promo content, for use as an RxJava map function
 * through the shared INSTANCE.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class PromoStatusMapper<T, R> implements Function<T, R> {
    public static final PromoStatusMapper INSTANCE = new PromoStatusMapper();

    PromoStatusMapper() {
    }

    @Override
    public Object apply(Object o) {
        return toPromoStatus((Kiosk) o);
    }

    public final KioskFragmentViewModel.PromoStatus toPromoStatus(Kiosk kiosk) {
        Intrinsics.checkParameterIsNotNull(kiosk, "it");
        // The second argument is fixed at true for every kiosk, whatever its promo content.
        return new KioskFragmentViewModel.PromoStatus(kiosk.getPromoContent(), true);
    }
}
