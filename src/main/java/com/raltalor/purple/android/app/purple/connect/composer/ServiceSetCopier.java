package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;

import io.reactivex.functions.Function;

import java.util.Set;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0\u0012\n\0\n\u0002\u0010\"\n\u0002\u0018\u0002\n\0\n\u0002\u0010#\n\0\u0010\0\u001a\b\u0012\u0004\u0012\u00020\u00020\u00012\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>", "", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ResolvedServiceInfo;", "it", "", "apply"})
final class ServiceSetCopier<T, R> implements Function<T, R> {

    public static final ServiceSetCopier INSTANCE = new ServiceSetCopier<>();

    ServiceSetCopier() {
    }

    @Override
    public Object apply(Object o) {
        return copyToSet((Set) o);
    }

    public final Set<ResolvedServiceInfo> copyToSet(Set<ResolvedServiceInfo> set) {
        Intrinsics.checkParameterIsNotNull(set, "it");
        return CollectionsKt.toSet(set);
    }
}
