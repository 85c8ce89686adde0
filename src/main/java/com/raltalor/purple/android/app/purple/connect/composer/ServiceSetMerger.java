package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;

import io.reactivex.functions.BiFunction;

import java.util.Set;

import kotlin.Metadata;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0\u0014\n\0\n\u0002\u0010#\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\b\u0012\u0004\u0012\u00020\u00020\u00012\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00020\u00012\u0006\u0010\u0004\u001a\u00020\u0005H\n\u00a2\u0006\u0002\b\u0006", d2 = {"<anonymous>", "", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ResolvedServiceInfo;", "serviceSet", "discoveryEvent", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ComposerDiscoveryManager$DiscoveryEvent;", "apply"})
final class ServiceSetMerger<T1, T2, R> implements BiFunction {

    public static final ServiceSetMerger INSTANCE = new ServiceSetMerger<>();

    ServiceSetMerger() {
    }

    @Override
    public Object apply(Object o1, Object o2) {
        return mergeServiceSet((Set) o1, (ComposerDiscoveryManager.DiscoveryEvent) o2);
    }

    public final Set<ResolvedServiceInfo> mergeServiceSet(Set<ResolvedServiceInfo> set, ComposerDiscoveryManager.DiscoveryEvent discoveryEvent) {
        Intrinsics.checkParameterIsNotNull(set, "serviceSet");
        Intrinsics.checkParameterIsNotNull(discoveryEvent, "discoveryEvent");
        switch (discoveryEvent.getType()) {
            case ADD:
            case UPDATE:
                set.add(discoveryEvent.getServiceInfo());
                break;
            case REMOVE:
                set.remove(discoveryEvent.getServiceInfo());
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return set;
    }
}
