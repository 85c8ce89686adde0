package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.purple.connect.composer.ConnectivityLiveData;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(
    d1 = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002",
    d2 = {"<anonymous>", "Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData;", "invoke"}
)
final class ConnectivityStatusInitializer extends Lambda implements Function0 {
    final ConnectivityService
        connectivityService;

    public final ConnectivityLiveData create() {
        return new ConnectivityLiveData(this.connectivityService);
    }

    ConnectivityStatusInitializer(ConnectivityService connectivityService) {
        super(0);
        this.connectivityService = connectivityService;
    }

    @Override
    public Object invoke() {
        return this.create();
    }
}
