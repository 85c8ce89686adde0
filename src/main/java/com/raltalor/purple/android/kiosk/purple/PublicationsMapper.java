/*
 * Extracts a kiosk's publication list, exposed as an RxJava mapping function through the shared
 * INSTANCE.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import io.reactivex.functions.Function;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class PublicationsMapper<T, R> implements Function<T, R> {
    public static final PublicationsMapper INSTANCE = new PublicationsMapper();

    PublicationsMapper() {
    }

    @Override
    public Object apply(Object o) {
        return publicationsOf((Kiosk) o);
    }

    public final List<Publication> publicationsOf(Kiosk kiosk) {
        Intrinsics.checkParameterIsNotNull(kiosk, "it");
        // Returns the kiosk's list directly, with no filtering. A null kiosk throws at the check
        // above.
        return kiosk.getPublications();
    }
}
