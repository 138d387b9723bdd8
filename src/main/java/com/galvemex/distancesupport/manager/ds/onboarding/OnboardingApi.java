/*
 * Declares the three POST calls of the onboarding backend for Retrofit. Each takes its full URL
 * through @Url, so the caller builds it from a base URL, and sends the Authorization header with a
 * string map as body.
 */
package com.galvemex.distancesupport.manager.ds.onboarding;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The onboarding backend under ONBOARDING_URL (app token).
 */
interface OnboardingApi {

    @POST
    Call<Void> createUser(@Url String url, @Header("Authorization") String authorization,
                          @Body Map<String, String> request);

    @POST
    Call<Map<String, String>> activateUser(@Url String url, @Header("Authorization") String authorization,
                                           @Body Map<String, String> request);

    /**
     * The response body is converted into a SubscriptionAccountInfo for the caller.
     */
    @POST
    Call<SubscriptionAccountInfo> acceptSubscription(@Url String url, @Header("Authorization") String authorization,
                                                     @Body Map<String, String> request);
}
