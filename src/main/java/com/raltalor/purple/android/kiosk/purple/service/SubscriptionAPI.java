package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.model.network.Subscription;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Validates receipts (store purchases, subscription codes, entitlement tokens) with the backend.
 * Parameters: receipt, signature, productId, providerType.
 */
public interface SubscriptionAPI {

    @FormUrlEncoded
    @POST("v3/subscription/checkSubscriptionStatus")
    Single<Response<Subscription>> checkSubscriptionStatus(@FieldMap Map<String, String> params);
}
