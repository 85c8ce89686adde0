package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LiveDataReactiveStreams;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import mu.KLogging;

@Metadata(d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\"\n\u0002\u0018\u0002\n\u0002\b\u0007\u0018\0 \u00102\u00020\u0001:\u0001\u0010B\u0017\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0006\u0010\u000f\u001a\u00020\u0003R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R'\u0010\u0007\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\n0\t0\b8FX\u0086\u0084\u0002\u00a2\u0006\f\n\u0004\b\r\u0010\u000e\u001a\u0004\b\u000b\u0010\f\u00a8\u0006\u0011", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;", "Landroid/arch/lifecycle/ViewModel;", "connectivityLiveData", "Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData;", "composerDiscoveryManager", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ComposerDiscoveryManager;", "(Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData;Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ComposerDiscoveryManager;)V", "viewState", "Landroid/arch/lifecycle/LiveData;", "", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ResolvedServiceInfo;", "getViewState", "()Landroid/arch/lifecycle/LiveData;", "viewState$delegate", "Lkotlin/Lazy;", "connectivity", "Companion", "app-purple_release"})
public final class ComposerConnectViewModel extends ViewModel {

    public static final Companion Companion = new Companion(null);

    private final Lazy viewStateDelegate;

    private final ComposerDiscoveryManager composerDiscoveryManager;

    private final ConnectivityLiveData connectivityLiveData;

    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ComposerConnectViewModel.class), "viewState", "getViewState()Landroid/arch/lifecycle/LiveData;"))};

    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel$Companion;", "Lmu/KLogging;", "()V", "app-purple_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ComposerConnectViewModel(ConnectivityLiveData connectivityLiveData, ComposerDiscoveryManager composerDiscoveryManager) {
        Intrinsics.checkParameterIsNotNull(connectivityLiveData, "connectivityLiveData");
        Intrinsics.checkParameterIsNotNull(composerDiscoveryManager, "composerDiscoveryManager");
        this.connectivityLiveData = connectivityLiveData;
        this.composerDiscoveryManager = composerDiscoveryManager;
        this.viewStateDelegate = LazyKt.lazy(new ViewStateInitializer());
    }

    public final ConnectivityLiveData connectivity() {
        return this.connectivityLiveData;
    }

    public final LiveData<Set<ResolvedServiceInfo>> getViewState() {
        Lazy lazy = this.viewStateDelegate;
        KProperty property = $$delegatedProperties[0];
        return (LiveData) lazy.getValue();
    }

    /** Folds discovery events into the set of currently known services. */
    @Metadata(d1 = "\0\u0012\n\0\n\u0002\u0018\u0002\n\u0002\u0010\"\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u001c\u0012\u0018\u0012\u0016\u0012\u0004\u0012\u00020\u0003 \u0004*\n\u0012\u0004\u0012\u00020\u0003\u0018\u00010\u00020\u00020\u0001H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>", "Landroid/arch/lifecycle/LiveData;", "", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ResolvedServiceInfo;", "kotlin.jvm.PlatformType", "invoke"})
    final class ViewStateInitializer extends Lambda<LiveData<Set<ResolvedServiceInfo>>> implements Function0<LiveData<Set<ResolvedServiceInfo>>> {
        ViewStateInitializer() {
            super(0);
        }

        @Override
        public final LiveData<Set<ResolvedServiceInfo>> invoke() {
            Flowable flowable = composerDiscoveryManager.getDiscoveryEvents().subscribeOn(Schedulers.io()).scan(new LinkedHashSet(), ServiceSetMerger.INSTANCE).map(ServiceSetCopier.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(flowable, "composerDiscoveryManager\u2026      .map { it.toSet() }");
            LiveData liveData = LiveDataReactiveStreams.fromPublisher(flowable);
            Intrinsics.checkExpressionValueIsNotNull(liveData, "LiveDataReactiveStreams.fromPublisher(this)");
            return liveData;
        }
    }
}
