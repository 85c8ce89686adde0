package com.raltalor.purple.android.app.purple.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.raltalor.purple.android.app.purple.ComponentProvider;

/**
 * Hands a refreshed push token to the push manager, which registers it with the backend.
 */
public class FcmInstanceIdListener extends FirebaseInstanceIdService {

    FirebasePushManager pushManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ComponentProvider) getApplication()).getAppComponent().injectFcmInstanceIdListener(this);
    }

    @Override
    public void onTokenRefresh() {
        pushManager.onTokenRefreshed(FirebaseInstanceId.getInstance().getToken());
    }
}
