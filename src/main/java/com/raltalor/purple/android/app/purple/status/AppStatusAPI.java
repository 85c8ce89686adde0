package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.config.AppConfig;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The backend's answer on this app version: 200 with the remote config, 403 or 426.
 */
public interface AppStatusAPI {

    @GET("v2/app/status")
    Call<AppConfig> checkAppStatus();
}
