/*
 * Declares the four Retrofit calls of the subscription backend: list with GET, add with POST,
 * update with PUT and delete with DELETE. Each call takes its full URL through @Url and the
 * Authorization header.
 */
package com.galvemex.distancesupport.manager.ds.subscription;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * The subscription (invite) backend under SUBSCRIPTION_URL.
 */
interface SubscriptionApi {

    /**
     * The caller picks the URL, including any query string, so one declaration serves both list
     * variants.
     */
    @GET
    Call<List<SubscriptionInfo>> list(@Url String url, @Header("Authorization") String authorization);

    @POST
    Call<SubscriptionInfo> add(@Url String url, @Header("Authorization") String authorization,
                               @Body Map<String, Object> request);

    /**
     * Serves both the device-state and the user-assignment updates; only the path and the body
     * keys differ.
     */
    @PUT
    Call<SubscriptionInfo> update(@Url String url, @Header("Authorization") String authorization,
                                  @Body Map<String, Object> request);

    /**
     * No response body is read.
     */
    @DELETE
    Call<Void> delete(@Url String url, @Header("Authorization") String authorization);
}
