package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.purple.connect.composer.ConnectivityLiveData;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@Metadata(d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\u000f\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004R\u001b\u0010\u0005\u001a\u00020\u00068FX\u0086\u0084\u0002\u00a2\u0006\f\n\u0004\b\t\u0010\n\u001a\u0004\b\u0007\u0010\b\u00a8\u0006\u000b",
    d2 = {"Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskFragmentViewModel;", "Landroid/arch/lifecycle/ViewModel;", "connectivityService", "Lcom/raltalor/purple/android/commons/connectivity/ConnectivityService;", "(Lcom/raltalor/purple/android/commons/connectivity/ConnectivityService;)V", "connectivityStatus", "Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData;", "getConnectivityStatus", "()Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData;", "connectivityStatus$delegate", "Lkotlin/Lazy;", "app-purple_release"}
)
public final class PurpleKioskFragmentViewModel extends ViewModel {
    static final KProperty[] $$delegatedProperties = new KProperty[]{
        Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PurpleKioskFragmentViewModel.class), "connectivityStatus", "getConnectivityStatus()Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData;"))};
    private final Lazy connectivityStatusDelegate;

    public final ConnectivityLiveData getConnectivityStatus() {
        Lazy lazy = this.connectivityStatusDelegate;
        KProperty property = $$delegatedProperties[0];
        return (ConnectivityLiveData) lazy.getValue();
    }

    public PurpleKioskFragmentViewModel(ConnectivityService connectivityService) {
        super();
        Intrinsics.checkParameterIsNotNull(connectivityService, "connectivityService");
        this.connectivityStatusDelegate = LazyKt.lazy((Function0) (new ConnectivityStatusInitializer(connectivityService)));
    }
}
