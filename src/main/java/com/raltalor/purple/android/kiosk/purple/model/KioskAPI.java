package com.raltalor.purple.android.kiosk.purple.model;

import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The kiosk feed (XML). The query names the selected category tags or a single entity.
 */
public interface KioskAPI {

    @GET("v2/kiosk")
    Call<KioskDto> getKiosk(@QueryMap Map<String, String> queryParams);
}
