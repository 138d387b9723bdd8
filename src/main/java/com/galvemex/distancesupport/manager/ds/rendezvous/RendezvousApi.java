/*
 * Declares the single Retrofit POST of the rendezvous backend. The caller passes the full URL, the
 * Authorization header and a map from key to a list of id strings as body.
 */
package com.galvemex.distancesupport.manager.ds.rendezvous;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The rendezvous backend under RENDEZVOUS_URL.
 */
interface RendezvousApi {

    @POST
    Call<Void> transferPairing(@Url String url, @Header("Authorization") String authorization,
                               @Body Map<String, List<String>> request);
}
