package com.raltalor.purple.android.app.purple.push;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Registers the device's push token with the backend; the app and device ids travel in the
 * request headers.
 */
public interface PushRegistrationAPI {

    @FormUrlEncoded
    @POST("v2/push/register")
    Call<ResponseBody> registerDevice(@Field("registration_id") String registrationId, @Field("tags") String tags);
}
