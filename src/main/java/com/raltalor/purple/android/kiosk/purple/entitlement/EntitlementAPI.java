/*
 * Declares the Retrofit endpoints for entitlement login, logout and token checks, each returning
 * an RxJava 2 Observable. Both login overloads post form fields to the same v3 path, and the
 * shorter one sends no password. Logout uses v2 and wraps its reply in Result, so HTTP failures
 * arrive as values.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import io.reactivex.Observable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Describes the api-endpoints a used entitlement api has to implement.
 */
public interface EntitlementAPI {

    @FormUrlEncoded
    @POST("v3/entitlement/login")
    Observable<LoginResponse> login(@Field("username") String username);

    @FormUrlEncoded
    @POST("v3/entitlement/login")
    Observable<LoginResponse> login(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("v2/entitlement/logout")
    Observable<Result<String>> logout(@Field("accessToken") String accessToken);

    @GET("v3/entitlement/verifyLogin")
    Observable<LoginResponse> verifyLogin(@Query("accessToken") String accessToken);
}
